/*
 * Runs each /emptynbtfix subcommand as typed chat lines and checks the replies, the tab
 * completions and the lists in Config. A server at permission level 4 starts before every test, so
 * each test begins with the single default @create exclusion and no rules.
 */
package com.syvizo.emptynbtfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {
  /**
   * The reply for any filter that doesn't parse, whether it comes from rule add or from exclude
   * add.
   */
  private static final String REFUSED_FILTER = "Couldn't understand which items.";

  @BeforeEach
  void owner() throws IOException {
    start(4);
  }

  /**
   * Each part must appear somewhere in the output. The failure message is built only when the
   * check fails, and it shows the whole output.
   */
  private static void assertHas(String out, String... parts) {
    for (String part : parts)
      assertTrue(out.contains(part), () -> part + " missing from:\n" + out);
  }

  @Test
  void listShowsSettingsIdsButtonsAndSharedKeys() {
    assertHas(type("/emptynbtfix"), "Empty NBT removal: ON", "Exclusions (1):", "  #1 @create [x]", "Rules (0):");
    String out = type("/emptynbtfix rule add Junk", "/emptynbtfix rule add Junk minecraft:bundle", "/emptynbtfix rule add Tag",
        "/emptynbtfix rule list");
    // Rules 1 and 2 have different filters but the same key, so both are flagged and listed
    // together. The newline right after rule 3's [x] shows that rule 3 has no flag.
    assertHas(out, "Rules (3):", "#1 Junk (all items) [x] ⚠ shares key", "#2 Junk minecraft:bundle [x] ⚠ shares key",
        "#3 Tag (all items) [x]\n", "⚠ Rules [1, 2] all remove Junk.");
  }

  @Test
  void inspectShowsTheHeldItem() {
    assertHas(type("/emptynbtfix inspect"), "Hold the item you want to inspect.");
    String out = type("/emptynbtfix rule add Junk #minecraft:logs", "/give minecraft:oak_log{Keep:\"" + "a".repeat(400) + "\"}",
        "/emptynbtfix inspect");
    // The quoted text holds 400 a's, but the reply stops after 293 of them. Together with the 7
    // characters of {Keep:" that makes 300 characters, followed by "...".
    assertHas(out, "minecraft:oak_log NBT: {Keep:\"" + "a".repeat(293) + "...\n", "Applies:   #1 Junk #minecraft:logs",
        "Tip: ");
    // create:wrench falls under the default @create exclusion.
    assertHas(type("/give create:wrench{}", "/emptynbtfix inspect"), "create:wrench NBT: {}",
        "Excluded: its empty NBT is kept.", "No rules apply to this item.");
  }

  @Test
  void reloadReadsTheFileReportsCorrectionsAndSurvivesABrokenFile() throws IOException {
    editConfig("rules = []", "rules = [\"A\", \"B @minecraft\"]");
    assertHas(type("/emptynbtfix reload"), "Reloaded config/emptynbtfix-common.toml: 1 exclusions, 2 rules");
    editConfig("exclusions = [\"@create\"]", "exclusions = [\"@Bad\", \"#minecraft:logs\"]");
    // @Bad is dropped as invalid, so the count stays at 1. The next assert shows it was also
    // removed from the file.
    assertHas(type("/emptynbtfix reload"), "1 exclusions, 2 rules", "Some entries were invalid");
    assertTrue(config().contains("exclusions = [\"#minecraft:logs\"]"));
    Files.writeString(configFile(), "rules = [");
    assertHas(type("/emptynbtfix reload"), "Couldn't read config/emptynbtfix-common.toml", "Keeping the previous settings.");
    // The rules from the last good reload stay in force.
    assertEquals(2, Config.rules().size());
  }

  @Test
  void toggleEmptySwitchesRemoval() {
    assertHas(type("/emptynbtfix toggle-empty off"), "Empty NBT removal: OFF");
    assertFalse(Config.stripEmpty());
    type("/emptynbtfix toggle-empty on");
    assertTrue(Config.stripEmpty());
  }

  @Test
  void ruleAddRefusesFiltersForKeysBadFiltersAndDuplicates() {
    assertHas(type("/emptynbtfix rule add #minecraft:logs Junk"), "\"#minecraft:logs\" looks like an item filter, not a key.");
    assertHas(type("/emptynbtfix rule add Junk @Create"), REFUSED_FILTER);
    // The extra spaces don't reach the stored rule: both the duplicate check below and the final
    // list see it as "Junk @create".
    assertHas(type("/emptynbtfix rule add   Junk   @create  "), "Added rule   #1 Junk @create");
    assertHas(type("/emptynbtfix rule add Junk @create"), "That rule already exists.");
    assertEquals(List.of("Junk @create"), Config.get(Config.RULES));
  }

  @Test
  void removeTakesIdsInRange() {
    type("/emptynbtfix rule add A", "/emptynbtfix rule add B");
    assertHas(type("/emptynbtfix rule remove 3"), "No rule #3.");
    assertHas(type("/emptynbtfix rule remove 1"), "Removed rule   #1 A");
    assertHas(type("/emptynbtfix exclude remove 2"), "No exclusion #2.");
    // The value 0 is refused by the integer argument's minimum of 1 before the command runs, so
    // the reply is the argument's message rather than the mod's.
    assertHas(type("/emptynbtfix exclude remove 0"), "Integer must not be less than 1");
    type("/emptynbtfix exclude remove 1");
    assertEquals(List.of("B"), Config.get(Config.RULES));
    assertEquals(List.of(), Config.get(Config.EXCLUSIONS));
  }

  @Test
  void excludeAddRefusesEmptyBadAndDuplicateFilters() {
    for (String filter : List.of("   ", " ,, ,", "@Create", "minecraft:Stone"))
      assertHas(type("/emptynbtfix exclude add " + filter), REFUSED_FILTER);
    // The new exclusion becomes #2 because the default @create is #1.
    assertHas(type("/emptynbtfix exclude add !#minecraft:logs"), "Added exclusion   #2 !#minecraft:logs");
    assertHas(type("/emptynbtfix exclude add @create"), "That exclusion already exists.");
  }

  @Test
  void tabCompletionOffersKeysThenFilters() {
    // A leading ? asks for completions instead of running the line. The second printed line holds
    // the completions, two spaces apart.
    assertEquals("*  @minecraft  #minecraft:logs", type("?/emptynbtfix exclude add ").lines().skip(1).findFirst().orElseThrow());
    // Once an oak log with a Junk key is held, key completion offers Junk. Filter completion
    // offers the log's id, mod and tag, each one also negated with !.
    type("/give minecraft:oak_log{Junk:1b}");
    assertHas(type("?/emptynbtfix rule add J"), "\nJunk\n");
    assertHas(type("?/emptynbtfix rule add Junk @mi"), "\n@minecraft\n");
    assertHas(type("?/emptynbtfix exclude add "), "minecraft:oak_log  !minecraft:oak_log  @minecraft  !@minecraft  "
        + "#minecraft:logs  !#minecraft:logs");
    assertHas(type("?/emptynbtfix r"), "\nreload  rule\n");
  }

  @Test
  void permissionLevelComesFromTheFileAtOnce() throws IOException {
    stop();
    start(2);
    // At level 2 the command is neither run nor suggested.
    assertHas(type("/emptynbtfix"), "Unknown or incomplete command");
    assertHas(type("?/emptyn"), "(no suggestions)");
    editConfig("commandPermissionLevel = 4", "commandPermissionLevel = 2");
    // The empty line only supplies the tick on which the edited level is read; no restart is
    // needed.
    type("");
    assertHas(type("/emptynbtfix"), "Empty NBT removal: ON");
  }
}
