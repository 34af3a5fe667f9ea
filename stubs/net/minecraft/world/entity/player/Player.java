// Stand-in for Minecraft's Player: its inventory, its own inventory menu and the menu it has open.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player extends Entity {
  private final Inventory inventory = new Inventory();
  public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(inventory);
  public AbstractContainerMenu f_36096_ = f_36095_;

  public Inventory m_150109_() {
    return inventory;
  }

  public ItemStack m_21205_() {
    return inventory.m_8020_(inventory.f_35977_);
  }
}
