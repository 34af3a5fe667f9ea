// Stand-in for Forge's IForgeRegistry: registered values by id, and the id of a value.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
  private final Map<ResourceLocation, V> values = new HashMap<>();
  private final Map<V, ResourceLocation> keys = new HashMap<>();

  void register(ResourceLocation id, V value) {
    values.put(id, value);
    keys.put(value, id);
  }

  public ResourceLocation getKey(V value) {
    return keys.get(value);
  }

  public V getValue(ResourceLocation id) {
    return values.get(id);
  }
}
