// Stand-in for Forge's ForgeRegistries: an item registry holding a few of the game's and a mod's items.
package net.minecraftforge.registries;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
  public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();

  static {
    // Each line: the item's id, then the item tags it is in.
    for (String line : new String[] {"minecraft:stone", "minecraft:diamond", "minecraft:bundle",
        "minecraft:oak_log minecraft:logs minecraft:oak_logs", "minecraft:birch_log minecraft:logs minecraft:birch_logs",
        "minecraft:oak_planks minecraft:planks", "create:wrench", "create:filter"}) {
      String[] ids = line.split(" ");
      ITEMS.register(ResourceLocation.m_135820_(ids[0]), new Item(Arrays.stream(ids).skip(1)
          .map(id -> ItemTags.create(ResourceLocation.m_135820_(id))).collect(Collectors.toCollection(LinkedHashSet::new))));
    }
  }
}
