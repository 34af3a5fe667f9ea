// Stand-in for Minecraft's Inventory: a player's 41 slots (36 main, 4 armor, offhand) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
  public int f_35977_;

  public Inventory() {
    super(41);
  }

  /** Puts the stack in the first empty main slot; false when there is none. */
  public boolean m_36054_(ItemStack stack) {
    for (int i = 0; i < 36; i++)
      if (m_8020_(i).m_41619_()) {
        m_6836_(i, stack);
        return true;
      }
    return false;
  }
}
