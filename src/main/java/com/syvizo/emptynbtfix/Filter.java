package com.syvizo.emptynbtfix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A filter is a boolean expression over {@code @mod}, {@code #tag},
 * {@code item:id} terms: space/comma-separated includes (any match),
 * {@code !term} / {@code not:term} excludes (none must match). Bare
 * {@code id} means {@code item:id}; {@code *} matches anything. The default,
 * {@link #ANY}, matches everything.
 */
public final class Filter {
  /**
   * Empty text and no terms, so test() always returns true.
   */
  public static final Filter ANY = new Filter("", List.of(), List.of());

  public final String text;
  private final List<Predicate<ItemStack>> include, exclude;

  private Filter(String text, List<Predicate<ItemStack>> include, List<Predicate<ItemStack>> exclude) {
    this.text = text;
    this.include = include;
    this.exclude = exclude;
  }

  /** Returns null if {@code text} isn't a valid filter (typo, bad id, etc). */
  public static Filter parse(String text) {
    List<Predicate<ItemStack>> inc = new ArrayList<>(), exc = new ArrayList<>();
    // Leading commas give an empty first token, which is skipped.
    for (String tok : text.trim().split("[\\s,]+")) {
      if (tok.isEmpty())
        continue;
      boolean neg = tok.startsWith("!") || tok.startsWith("not:");
      if (neg)
        tok = tok.substring(tok.startsWith("!") ? 1 : 4);
      Predicate<ItemStack> p = term(tok);
      // One bad token invalidates the whole filter.
      if (p == null)
        return null;
      (neg ? exc : inc).add(p);
    }
    // Input with no terms (blank, or only commas) gets empty text and matches everything, like ANY.
    return new Filter(inc.isEmpty() && exc.isEmpty() ? "" : text.trim(), inc, exc);
  }

  private static Predicate<ItemStack> term(String t) {
    if (t.isEmpty())
      return null;
    if (t.equals("*"))
      return s -> true;
    // Readable long forms: item:<id>, tag:<id> or #, mod:<id> = @<id>.
    if (t.startsWith("item:"))
      t = t.substring(5);
    else if (t.startsWith("tag:"))
      t = t.startsWith("tag:#") ? t.substring(4) : "#" + t.substring(4);
    else if (t.startsWith("mod:"))
      t = "@" + t.substring(4);
    if (t.startsWith("@")) { // mod id
      String mod = t.substring(1);
      // Mod ids outside [a-z0-9_.-]+ are rejected, so "@Create" is invalid.
      return mod.matches("[a-z0-9_.-]+") ? s -> mod.equals(id(s).m_135827_()) : null;
    }
    if (t.startsWith("#")) {
      ResourceLocation rl = ResourceLocation.m_135820_(t.substring(1));
      if (rl == null)
        return null;
      // Any well-formed tag id is accepted. The tag is not looked up here.
      TagKey<Item> key = ItemTags.create(rl);
      return s -> s.m_204117_(key);
    }
    ResourceLocation rl = ResourceLocation.m_135820_(t); // bare id = item id
    return rl == null ? null : s -> rl.equals(id(s));
  }

  /**
   * Exclusion beats inclusion. With no includes, everything not excluded matches, so
   * "!minecraft:bundle" matches every item except bundles.
   */
  public boolean test(ItemStack stack) {
    for (Predicate<ItemStack> p : exclude)
      if (p.test(stack))
        return false;
    if (include.isEmpty())
      return true;
    for (Predicate<ItemStack> p : include)
      if (p.test(stack))
        return true;
    return false;
  }

  public static ResourceLocation id(ItemStack stack) {
    return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
  }
}
