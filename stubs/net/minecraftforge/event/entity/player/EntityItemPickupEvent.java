// Stand-in for Forge's EntityItemPickupEvent: a dropped item about to be picked up.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Event;

public class EntityItemPickupEvent extends Event {
  private final ItemEntity item;

  public EntityItemPickupEvent(ItemEntity item) {
    this.item = item;
  }

  public ItemEntity getItem() {
    return item;
  }
}
