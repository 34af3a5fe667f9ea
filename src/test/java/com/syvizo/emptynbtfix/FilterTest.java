/*
 * Checks how Filter and Config.Rule parse their text, which items a filter accepts, and how a rule
 * prints back.
 */
package com.syvizo.emptynbtfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class FilterTest {
  @Test
  void filtersMatchByIdModAndTagWithExcludesFirst() throws IOException {
    List<ItemStack> items = List.of(CleaningTest.stack("minecraft:oak_log", null),
        CleaningTest.stack("minecraft:bundle", null), CleaningTest.stack("create:wrench", null));
    // Which of log, bundle and wrench each filter matches.
    Map.of("minecraft:oak_log, bundle", "110", "@minecraft !#minecraft:logs", "010", "!@create", "110",
        "*", "111", "", "111", "item:minecraft:bundle tag:minecraft:logs mod:create", "111",
        "not:tag:#minecraft:logs", "011", "#minecraft:logs", "100", "* !minecraft:bundle", "101")
        .forEach((text, expected) -> {
          Filter filter = Filter.parse(text);
          String got = "";
          for (ItemStack item : items)
            got += filter.test(item) ? "1" : "0";
          // For example, "@minecraft !#minecraft:logs" gives 010: its tag rules out the log, the
          // bundle is a minecraft item, and the wrench isn't. An exclusion on its own, as in
          // !@create, keeps everything else.
          assertEquals(expected, got, text);
        });
    for (String invalid : List.of("@Create", "minecraft:Stone", "#Bad", "@minecraft @", "!", "mod:"))
      assertNull(Filter.parse(invalid), invalid);
  }

  @Test
  void rulesParseToAKeyAndAFilterAndBack() {
    for (String invalid : List.of("   ", "@create Junk", "#minecraft:logs", "Junk @Create"))
      assertNull(Config.Rule.parse(invalid), invalid);
    assertEquals("Junk", Config.Rule.parse(" Junk ").toString());
    // Empty comma-separated parts are dropped, so only the key is left.
    assertEquals("Junk", Config.Rule.parse("Junk ,,").toString());
    // Runs of spaces between parts collapse to one, and the order of the parts is kept.
    assertEquals("Junk !minecraft:bundle #minecraft:logs",
        Config.Rule.parse("Junk   !minecraft:bundle #minecraft:logs ").toString());
  }
}
