// Stand-in for Minecraft's Item: a kind of item, here with the item tags it is in.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
  final Set<TagKey<Item>> tags;

  public Item(Set<TagKey<Item>> tags) {
    this.tags = tags;
  }
}
