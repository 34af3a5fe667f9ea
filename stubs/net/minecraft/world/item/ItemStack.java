// Stand-in for Minecraft's ItemStack: an item and its optional NBT tag (counts are left out).
package net.minecraft.world.item;

import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public final class ItemStack {
  public static final ItemStack f_41583_ = new ItemStack(null);
  private final Item item;
  private CompoundTag tag;

  public ItemStack(Item item) {
    this.item = item;
  }

  /**
   * Gives null for the empty stack here, where Minecraft gives the air item.
   */
  public Item m_41720_() {
    return item;
  }

  public boolean m_41619_() {
    return item == null;
  }

  public CompoundTag m_41783_() {
    return tag;
  }

  public void m_41751_(CompoundTag tag) {
    this.tag = tag;
  }

  public boolean m_204117_(TagKey<Item> key) {
    return m_204131_().anyMatch(key::equals);
  }

  public Stream<TagKey<Item>> m_204131_() {
    return item == null ? Stream.empty() : item.tags.stream();
  }
}
