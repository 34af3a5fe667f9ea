/*
 * Tests that the mod removes empty or rule-matched data from item stacks, and that old per-world
 * rule files are moved into the config only once. Stacks are cleaned on ticks in the inventory and
 * carried slot, when a container's menu opens, and on pickup. Each test starts a server through
 * ServerTest, builds stacks with the stack helper and reads their data back as SNBT text through
 * nbt.
 */
package com.syvizo.emptynbtfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class CleaningTest extends ServerTest {
  /**
   * Builds a one-item stack of the registered id. With null snbt the stack gets no data at all;
   * otherwise adventure-nbt parses the SNBT and the result goes to m_41751_. FilterTest reuses
   * this helper.
   */
  static ItemStack stack(String id, String snbt) throws IOException {
    ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id)));
    if (snbt != null)
      stack.m_41751_(new CompoundTag(TagStringIO.get().asCompound(snbt)));
    return stack;
  }

  private static String nbt(ItemStack stack) {
    // String.valueOf gives "null" when m_41783_ returns null, so the asserts can compare a stack
    // without data and one with empty data ({}) as plain text.
    return String.valueOf(stack.m_41783_());
  }

  @Test
  void playerTickCleansTheInventoryAndCarriedStack() throws IOException {
    ServerPlayer player = start(4).player;
    ItemStack offhand = stack("minecraft:stone", "{}");
    player.m_150109_().m_6836_(40, offhand);
    // A START event posted by hand leaves the data unchanged, as the next assert shows. It is the
    // typed line below, which ServerTest follows with a tick, that empties the offhand, carried
    // and held stacks.
    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    assertEquals("{}", nbt(offhand));
    player.f_36096_.m_142503_(stack("minecraft:stone", "{}"));
    type("/give minecraft:diamond{}");
    assertEquals("null", nbt(offhand));
    assertEquals("null", nbt(player.f_36096_.m_142621_()));
    assertEquals("null", nbt(player.m_21205_()));

    // Rule Junk removes only that key, so Keep survives.
    type("/emptynbtfix rule add Junk", "/give minecraft:stone{Junk:1b,Keep:1b}");
    assertEquals("{Keep:1b}", nbt(player.m_21205_()));
    type("/emptynbtfix toggle-empty off", "/give minecraft:stone{}");
    assertEquals("{}", nbt(player.m_21205_()));
    // With empty removal off, a tag that a rule leaves empty is still dropped.
    type("/give minecraft:stone{Junk:1b}");
    assertEquals("null", nbt(player.m_21205_()));
    // Rules also run on excluded items, which keep the empty tag.
    type("/give create:wrench{Junk:1b}");
    assertEquals("{}", nbt(player.m_21205_()));
    assertFalse(EmptyNbtFix.clean(stack("minecraft:stone", null)));
  }

  @Test
  void openingAContainerCleansOnlyItsOwnSlots() throws IOException {
    ServerPlayer player = start(4).player;
    SimpleContainer chest = new SimpleContainer(3);
    chest.m_6836_(0, stack("minecraft:stone", "{}"));
    chest.m_6836_(1, stack("minecraft:stone", "{Keep:1b}"));
    ItemStack own = stack("minecraft:stone", "{}");
    player.m_150109_().m_6836_(0, own);
    AbstractContainerMenu menu = new AbstractContainerMenu(chest, player.m_150109_());
    player.openMenu(menu);
    assertEquals("null", nbt(chest.m_8020_(0)));
    // Of the menu's first four slots, only the first records a change, so the chest slot holding
    // {Keep:1b} and the others are left alone.
    assertEquals(List.of(1, 0, 0, 0), menu.f_38839_.subList(0, 4).stream().map(slot -> slot.changes).toList());
    // The player's own slots wait for a player tick, and that skips them while the chest is open.
    type("");
    assertEquals("{}", nbt(own));
  }

  @Test
  void pickedUpItemsAreCleaned() throws IOException {
    start(4);
    ItemStack dropped = stack("minecraft:stone", "{}");
    // The empty data is gone once m_6123_ runs on the entity with the test's player.
    new ItemEntity(dropped).m_6123_(server.player);
    assertEquals("null", nbt(dropped));
  }

  private static void writeOldRules(Path folder, String json) throws IOException {
    Files.createDirectories(folder);
    // Single quotes in the JSON become double quotes, so tests can write it without escapes. The
    // JSON is stored under data.rulesJson in a gzip file.
    CompoundBinaryTag data = CompoundBinaryTag.builder().putString("rulesJson", json.replace('\'', '"')).build();
    BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("data", data).build(),
        folder.resolve("emptynbtfix_rules.dat"), BinaryTagIO.Compression.GZIP);
  }

  @Test
  void oldRulesFilesAreMigratedOnce() throws IOException {
    writeOldRules(dir.resolve("world/data"), "[{'key':'A'}, {'key':'B','item':'minecraft:bundle'},"
        + "{'key':'C','itag':'minecraft:logs'}, {'key':'D','item':'minecraft:stone','itag':'minecraft:logs'}]");
    writeOldRules(dir.resolve("world/dimensions/mod/end/data"), "[{'key':'A'}, {'key':'E'}]");
    start(4);
    List<? extends String> rules = Config.get(Config.RULES);
    // Rule A is in both files but counts once, giving five rules. D has both an item and a tag,
    // and keeps only its item.
    assertEquals(5, rules.size());
    assertEquals(Set.of("A", "B minecraft:bundle", "C #minecraft:logs", "D minecraft:stone", "E"), Set.copyOf(rules));
    // The world/data file is kept with a .migrated suffix, while the dimension's file no longer
    // exists under its old name.
    assertTrue(Files.exists(dir.resolve("world/data/emptynbtfix_rules.dat.migrated")));
    assertFalse(Files.exists(dir.resolve("world/dimensions/mod/end/data/emptynbtfix_rules.dat")));

    stop();
    // The '.' stops at a line break, so only the rules line is emptied. After the restart the
    // rules stay empty, showing the old files are not migrated again.
    Files.writeString(configFile(), config().replaceAll("rules = \\[.*]", "rules = []"));
    start(4);
    assertEquals(List.of(), Config.get(Config.RULES));
  }
}
