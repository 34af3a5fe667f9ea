// Stand-in for Minecraft's container menus: the slots of its containers, in order, and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
  public final List<Slot> f_38839_ = new ArrayList<>();
  private ItemStack carried = ItemStack.f_41583_;

  public AbstractContainerMenu(Container... containers) {
    for (Container c : containers)
      for (int i = 0; i < c.m_6643_(); i++)
        f_38839_.add(new Slot(c, i));
  }

  public ItemStack m_142621_() {
    return carried;
  }

  public void m_142503_(ItemStack stack) {
    carried = stack;
  }
}
