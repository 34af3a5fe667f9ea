package com.syvizo.emptynbtfix;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Holds the config spec, a parsed snapshot of its values for fast reads, and the in-game edits
 * still waiting to be written to the file.
 */
public final class Config {
  private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

  public static final ForgeConfigSpec.BooleanValue STRIP_EMPTY = BUILDER
      .comment(
          "",
          "Some mods leave an invisible, empty bit of NBT data on items (it shows up as {}).",
          "NBT is the hidden extra data an item can carry.",
          "Two items that look the same then refuse to stack.",
          "true = remove that empty data so they stack again. false = leave it alone.",
          "")
      .define("stripEmptyTags", true);

  /**
   * The validator runs Filter.parse on each entry, so the file only ever holds exclusions that
   * parse.
   */
  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUSIONS = BUILDER
      .comment(
          "",
          "===============EXCLUSIONS===============",
          "Items that stripEmptyTags should skip. The Create mod's items are here by default, because",
          "Create uses item NBT a lot, and removing it can break some of its screens (like the filters).",
          "",
          "Ways to write an entry:",
          "  \"minecraft:diamond\"   one item. To see an item's id, press F3+H in game and hover over it.",
          "  \"#minecraft:logs\"     an item tag: a group of items, here every kind of log",
          "  \"@create\"             every item from one mod",
          "  \"!@minecraft\"         ! means \"everything EXCEPT\". This skips everything except vanilla items,",
          "                        so only vanilla items get cleaned.",
          "",
          "Separate exclusion entries are checked individually, and an item is skipped if ANY entry matches it.",
          "e.g. in exclusions = [\"@create\", \"!@minecraft\"], \"@create\" does nothing: \"!@minecraft\" already",
          "skips every non-vanilla item (Create's included), so only vanilla items get cleaned.",
          "")
      .defineListAllowEmpty(
          List.of("exclusions"),
          () -> List.of("@create"),
          o -> o instanceof String s && Filter.parse(s) != null);

  /**
   * Entries must pass Rule.parse, so refresh() normally drops nothing.
   */
  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RULES = BUILDER
      .comment(
          "",
          "=================RULES=================",
          "Optional, for advanced use. Most players can leave this empty.",
          "A rule removes one NBT key from items. Hold an item and run",
          "/emptynbtfix inspect to see its keys.",
          "",
          "Type the key first, then (optionally) which items, using the same entries as exclusions.",
          "\"Junk\" below stands for whatever key you want removed:",
          "  \"Junk\"                      remove Junk from every item",
          "  \"Junk minecraft:bundle\"     ...only from bundles",
          "  \"Junk #minecraft:logs\"      ...only from logs",
          "  \"Junk @tensura\"             ...only from Tensura items",
          "  \"Junk !minecraft:bundle\"    ...from every item except bundles",
          "If that leaves an item with empty NBT, the empty NBT is removed too (unless the item is excluded).",
          "Rules don't cancel each other out. If two rules remove the same key, either one can remove it.",
          "")
      .defineListAllowEmpty(
          List.of("rules"),
          List::of,
          o -> o instanceof String s && Rule.parse(s) != null);

  /**
   * The spec keeps this within 0 to 4.
   */
  public static final ForgeConfigSpec.IntValue PERMISSION_LEVEL = BUILDER
      .comment(
          "",
          "===============COMMANDS===============",
          "Who can use the /emptynbtfix commands. They change this file for the whole server,",
          "so only trusted players should have them. This can only be changed here, not with a command.",
          "Uses Minecraft's operator levels (set per player in ops.json):",
          "  4 = server owners only (default)   3 = admins   2 = game masters   1 = moderators   0 = everyone",
          "In singleplayer, the host has level 4 when cheats are on.",
          "Takes effect right away. Players may need to rejoin before tab-completion matches.",
          "")
      .defineInRange("commandPermissionLevel", 4, 0, 4);

  public static final ForgeConfigSpec SPEC = BUILDER.build();

  /**
   * A key to remove, plus the items it applies to.
   */
  public record Rule(String key, Filter filter) {
    /** Returns null if the string isn't a valid rule. */
    public static Rule parse(String s) {
      // Splits at the first run of whitespace, e.g. "Junk !minecraft:bundle" gives key "Junk" and
      // filter "!minecraft:bundle". A blank string gives an empty p[0], which isKey rejects.
      String[] p = s.trim().split("\\s+", 2);
      if (!isKey(p[0]))
        return null;
      // With no filter part the rule uses ANY and applies to every item.
      Filter f = p.length > 1 ? Filter.parse(p[1]) : Filter.ANY;
      return f == null ? null : new Rule(p[0], f);
    }

    /** A key can't be empty or start with a filter character (@ # ! *). */
    public static boolean isKey(String word) {
      return !word.isEmpty() && "@#!*".indexOf(word.charAt(0)) < 0;
    }

    @Override
    public String toString() {
      // Gives back a string that parse accepts; ANY's empty text leaves just the key.
      return filter.text.isEmpty() ? key : key + " " + filter.text;
    }
  }

  // Volatile, rebuilt only when the config changes, so the hot paths never touch
  // the spec or re-parse strings.
  private static volatile boolean stripEmpty = true;
  private static volatile int permissionLevel = 4;
  private static volatile List<Rule> rules = List.of();
  private static volatile List<Filter> exclusions = List.of();

  public static boolean stripEmpty() {
    return stripEmpty;
  }

  public static int permissionLevel() {
    return permissionLevel;
  }

  public static List<Rule> rules() {
    return rules;
  }

  /**
   * Any matching exclusion is enough. An empty list excludes nothing.
   */
  public static boolean isExcluded(ItemStack stack) {
    for (Filter f : exclusions)
      if (f.test(stack))
        return true;
    return false;
  }

  /**
   * Reads through get(), so pending in-game edits are included.
   */
  static void refresh() {
    stripEmpty = get(STRIP_EMPTY);
    permissionLevel = get(PERMISSION_LEVEL);

    List<Rule> r = new ArrayList<>();
    for (String s : get(RULES)) { // entries were already checked by the spec's validator
      Rule rule = Rule.parse(s);
      if (rule != null)
        r.add(rule);
    }
    // Each list is built in full and then published by a single volatile write, so readers never
    // see one half-built.
    rules = List.copyOf(r);

    List<Filter> ex = new ArrayList<>();
    for (String e : get(EXCLUSIONS)) {
      Filter f = Filter.parse(e);
      // A blank entry parses to a filter with no terms, which matches every item. Keeping it would
      // exclude everything.
      if (f != null && !f.text.isEmpty())
        ex.add(f);
    }
    exclusions = List.copyOf(ex);
  }

  // Changes made in game wait in `pending` until flush() writes them to the file;
  // get() reads them first, so they take effect at once. `written` marks values
  // already written: once the file holds the written value, it leaves `pending`,
  // so later edits to the file win.
  private static final Map<ForgeConfigSpec.ConfigValue<?>, Object> pending = new ConcurrentHashMap<>();
  /**
   * Values written to the config but not yet seen in the loaded data.
   */
  private static final Set<ForgeConfigSpec.ConfigValue<?>> written = ConcurrentHashMap.newKeySet();
  static ModConfig modConfig;

  /** Reads through the pending set, so unsaved changes show immediately. */
  public static <T> T get(ForgeConfigSpec.ConfigValue<T> value) {
    Object p = pending.get(value);
    // The cast holds because set() stores only a T under its own ConfigValue.
    return p != null ? (T) p : value.get();
  }

  /** Sets a value: live right away, written to the file on the next flush. */
  static <T> void set(ForgeConfigSpec.ConfigValue<T> value, T newValue) {
    // newValue must not be null, because ConcurrentHashMap rejects null values.
    pending.put(value, newValue);
    written.remove(value); // needs writing again
    // Rebuilds the snapshot so the change applies on the next read.
    refresh();
  }

  /** 1-based positions of the rules with this key. */
  public static List<Integer> sameKeyRules(String key) {
    List<Integer> ids = new ArrayList<>();
    // Reads the volatile once, so the loop sees one list even if refresh() swaps it.
    List<Rule> r = rules;
    for (int i = 0; i < r.size(); i++)
      if (r.get(i).key().equals(key))
        ids.add(i + 1);
    return ids;
  }

  /**
   * Re-reads the file from disk. Returns true if the file had to be corrected;
   * the corrected file is saved.
   */
  static boolean reloadFromDisk() {
    // modConfig is set by the Loading event.
    if (modConfig == null)
      throw new IllegalStateException("config not loaded yet");
    // Write pending changes first so the reload doesn't lose them.
    flush();
    pending.clear(); // ...and drop what they set, so the fresh file wins.
    written.clear();
    CommentedFileConfig file = (CommentedFileConfig) modConfig.getConfigData();
    file.load();
    // The file is only corrected and saved when the spec finds a problem.
    boolean corrected = !SPEC.isCorrect(file);
    if (corrected) {
      SPEC.correct(file);
      file.save();
    }
    SPEC.afterReload(); // clears the spec's cached values
    // Runs after afterReload so the snapshot comes from the freshly loaded file.
    refresh();
    return corrected;
  }

  /** Writes pending changes to the file. Called every tick and when the server stops. */
  static void flush() {
    // Before the config loads, edits stay pending and are written on a later call.
    if (pending.isEmpty() || modConfig == null)
      return;
    CommentedConfig loaded = modConfig.getConfigData();
    boolean save = false;
    // Removing entries while iterating is allowed, because ConcurrentHashMap iterators are weakly
    // consistent.
    for (var e : pending.entrySet()) {
      var value = (ForgeConfigSpec.ConfigValue<Object>) e.getKey();
      if (written.contains(value) && Objects.equals(loaded.get(value.getPath()), e.getValue())) {
        pending.remove(value); // it's landed, once we see it in the file
        written.remove(value); // Let the next external change through.
        continue;
      }
      // Reached for unwritten values and for written ones the loaded data doesn't match yet. Both
      // are written again.
      value.set(e.getValue());
      written.add(value);
      save = true;
    }
    // Saves only when at least one value was set.
    if (save)
      SPEC.save();
  }
}
