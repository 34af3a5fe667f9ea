/*
 * Checks the TOML config file. Defaults and comment lines are written on first start. Hand edits
 * made while the server runs are read and corrected on the next tick. Command edits are saved on
 * ticks and when the server stops.
 */
package com.syvizo.emptynbtfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigFileTest extends ServerTest {
  @Test
  void firstStartWritesDefaultsAndComments() throws IOException {
    start(4);
    String file = config();
    for (String line : List.of("stripEmptyTags = true", "exclusions = [\"@create\"]", "rules = []",
        "commandPermissionLevel = 4", "#===============COMMANDS===============", "#  \"@create\"             every item from one mod"))
      assertTrue(file.contains(line), line);
  }

  @Test
  void fileEditedWhileRunningIsCorrectedAndTakesEffect() throws IOException {
    start(4);
    editConfig("stripEmptyTags = true", "stripEmptyTags = false");
    // The two entries that don't parse are dropped, and the file is rewritten without them.
    editConfig("rules = []", "rules = [\"Junk\", \"@bad\", \"Foo #Bad\"]");
    type("");
    assertFalse(Config.stripEmpty());
    assertEquals(List.of("Junk"), Config.rules().stream().map(Config.Rule::toString).toList());
    assertTrue(config().contains("rules = [\"Junk\"]"));
  }

  @Test
  void commandEditsReachTheFileOnTheTickAndAtStop() throws IOException {
    start(4);
    type("/emptynbtfix rule add Junk");
    // The typed command's own tick has already saved the edit.
    assertTrue(config().contains("rules = [\"Junk\"]"));
    // Once the file holds the edit, a later edit by hand wins over it.
    type("");
    editConfig("rules = [\"Junk\"]", "rules = [\"Other\"]");
    type("");
    assertEquals("Other", Config.rules().get(0).key());

    Config.set(Config.STRIP_EMPTY, false); // made after the last tick's save
    assertTrue(config().contains("stripEmptyTags = true"));
    // Stopping the server saves the edit that no tick has written yet.
    server.stop();
    assertTrue(config().contains("stripEmptyTags = false"));
  }
}
