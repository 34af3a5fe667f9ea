// Stand-in for Minecraft's CompoundTag: named NBT values; adventure-nbt holds the values and writes the SNBT text.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public class CompoundTag {
  private final Map<String, BinaryTag> tags = new LinkedHashMap<>();

  public CompoundTag(CompoundBinaryTag nbt) {
    nbt.forEach(e -> tags.put(e.getKey(), e.getValue()));
  }

  public boolean m_128441_(String key) {
    return tags.containsKey(key);
  }

  public void m_128473_(String key) {
    tags.remove(key);
  }

  public boolean m_128456_() {
    return tags.isEmpty();
  }

  public Set<String> m_128431_() {
    return tags.keySet();
  }

  public CompoundTag m_128469_(String key) {
    // Returns a fresh copy, so changes to it don't reach this tag. Minecraft instead returns the
    // stored compound itself.
    return new CompoundTag(CompoundBinaryTag.from(tags).getCompound(key));
  }

  public String m_128461_(String key) {
    return CompoundBinaryTag.from(tags).getString(key);
  }

  @Override
  public String toString() {
    try {
      return TagStringIO.get().asString(CompoundBinaryTag.from(tags));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
