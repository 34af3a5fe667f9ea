// Stand-in for Minecraft's ItemEntity: a dropped stack; a player touching it posts EntityItemPickupEvent, then takes it.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
  private final ItemStack stack;

  public ItemEntity(ItemStack stack) {
    this.stack = stack;
  }

  public ItemStack m_32055_() {
    return stack;
  }

  public void m_6123_(Player player) {
    MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this));
    player.m_150109_().m_36054_(stack);
  }
}
