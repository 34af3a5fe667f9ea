/*
 * Registers the /emptynbtfix command tree and implements each subcommand as a static handler that
 * reads or rewrites the exclusion and rule lists held by Config. Handlers return 1 on success and
 * 0 on failure. The shared add and remove helpers copy the current list, edit the copy and write
 * the whole list back through Config.set. Entries are addressed by 1-based ids equal to their
 * position in the list, so the ids after a removed entry shift down by one. Tab completion and
 * inspect both work from the item the player is holding, and all output is built from small styled
 * chat components.
 */
package com.syvizo.emptynbtfix;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /emptynbtfix — view and edit the rules in config/emptynbtfix-common.toml
 * from chat. Requires the permission level set in the config.
 */
@Mod.EventBusSubscriber(modid = EmptyNbtFix.MODID)
public final class ModCommands {

    /**
     * Used in help text and in the commands that the [x] buttons fill in, so it must match the
     * root name registered below or those filled-in commands would not run.
     */
    private static final String CMD = "/emptynbtfix";

    /**
     * Appears only in messages; the file itself is read by Config.reloadFromDisk.
     */
    private static final String CONFIG_FILE = "config/emptynbtfix-common.toml";

    /**
     * Appended to the failure message whenever rule add or exclude add cannot parse the item
     * filter.
     */
    private static final String FILTER_HELP =
            "Which items: minecraft:diamond (one item), #minecraft:logs (an item tag), "
                    + "@modid (a whole mod), * (everything). Put ! in front to mean \"everything except\".";

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent e) {
        // The permission check calls Config.permissionLevel() each time it runs rather than
        // capturing a value once. Both remove branches take an integer with a minimum of 1, so
        // remove() never sees zero or a negative id. Both add branches use a greedy string that
        // takes the rest of the line, spaces included, which is why addRule splits the key from
        // the filter itself.
        e.getDispatcher().register(
                Commands.m_82127_("emptynbtfix")
                        .requires(src -> src.m_6761_(Config.permissionLevel()))
                        // Bare /emptynbtfix does the same as /emptynbtfix list.
                        .executes(ModCommands::list)
                        .then(Commands.m_82127_("list").executes(ModCommands::list))
                        .then(Commands.m_82127_("inspect").executes(ModCommands::inspect))
                        .then(Commands.m_82127_("reload").executes(ModCommands::reload))
                        .then(Commands.m_82127_("toggle-empty")
                                .then(Commands.m_82127_("on").executes(ctx -> setStripEmpty(ctx, true)))
                                .then(Commands.m_82127_("off").executes(ctx -> setStripEmpty(ctx, false))))
                        .then(Commands.m_82127_("rule")
                                .then(Commands.m_82127_("list").executes(ModCommands::list))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("rule", StringArgumentType.greedyString())
                                                .suggests(ModCommands::suggestRule)
                                                .executes(ModCommands::addRule)))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                                .executes(ctx -> remove(ctx, Config.RULES, "rule")))))
                        .then(Commands.m_82127_("exclude")
                                .then(Commands.m_82127_("list").executes(ModCommands::list))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("filter", StringArgumentType.greedyString())
                                                .suggests(ModCommands::suggestFilters)
                                                .executes(ModCommands::addExclusion)))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                                .executes(ctx -> remove(ctx, Config.EXCLUSIONS, "exclusion")))))
        );
    }

    // ---------- list ----------

    private static int list(CommandContext<CommandSourceStack> c) {
        // The listing starts with the current strip-empty switch, then shows exclusions, then
        // rules.
        reply(c, t("Empty NBT removal: ", ChatFormatting.GOLD).m_7220_(onOff(Config.stripEmpty())), false);

        List<? extends String> exclusions = Config.get(Config.EXCLUSIONS);
        reply(c, t("Exclusions (" + exclusions.size() + "):", ChatFormatting.GOLD), false);
        // Each exclusion is printed as i + 1, the same 1-based id that remove expects.
        for (int i = 0; i < exclusions.size(); i++) {
            reply(c, id(i + 1)
                    .m_7220_(t(exclusions.get(i), ChatFormatting.YELLOW))
                    .m_7220_(removeButton("exclude", i + 1)), false);
        }

        // Rules come from Config.rules(), not the raw RULES strings, so each line is drawn by
        // rule() from its key and filter.
        List<Config.Rule> rules = Config.rules();
        reply(c, t("Rules (" + rules.size() + "):", ChatFormatting.GOLD), false);
        for (int i = 0; i < rules.size(); i++) {
            MutableComponent line = id(i + 1)
                    .m_7220_(rule(rules.get(i)))
                    .m_7220_(removeButton("rule", i + 1));
            // More than one id for this rule's key means another rule removes the same key;
            // warnConflicts below explains why that matters.
            if (Config.sameKeyRules(rules.get(i).key()).size() > 1) {
                line.m_7220_(t(" ⚠ shares key", ChatFormatting.RED));
            }
            reply(c, line, false);
        }

        warnConflicts(c, rules);
        return 1;
    }

    // ---------- inspect ----------

    private static int inspect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Unlike held(), which falls back for non-player sources, this reads the item through the
        // source's player directly.
        ItemStack stack = c.getSource().m_81375_().m_21205_();
        if (stack.m_41619_()) {
            return fail(c, "Hold the item you want to inspect.");
        }

        CompoundTag tag = stack.m_41783_();
        String nbt = tag == null ? "none" : tag.toString();
        // Keeps the chat line bounded: a 500-character tag string shows its first 300 characters
        // followed by "...".
        if (nbt.length() > 300) {
            nbt = nbt.substring(0, 300) + "...";
        }

        reply(c, t(Filter.id(stack).toString(), ChatFormatting.AQUA)
                .m_7220_(t(" NBT: ", ChatFormatting.GOLD))
                .m_7220_(t(nbt, ChatFormatting.WHITE)), false);

        // Exclusion is reported, but matching rules are still listed below, so the output shows
        // both facts.
        if (Config.isExcluded(stack)) {
            reply(c, t("Excluded: its empty NBT is kept.", ChatFormatting.YELLOW), false);
        }

        List<Config.Rule> rules = Config.rules();
        boolean any = false;
        // Every rule's filter is tested against the stack, and each match is listed with its
        // 1-based id, so several lines can appear.
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).filter().test(stack)) {
                reply(c, t("Applies: ", ChatFormatting.GREEN)
                        .m_7220_(id(i + 1))
                        .m_7220_(rule(rules.get(i))), false);
                any = true;
            }
        }
        if (!any) {
            reply(c, t("No rules apply to this item.", ChatFormatting.GRAY), false);
        }
        // Shown only when there is a tag, because suggestRule offers keys taken from that tag.
        if (tag != null) {
            reply(c, t("Tip: " + CMD + " rule add <key> suggests this item's keys.",
                    ChatFormatting.GRAY), false);
        }
        return 1;
    }

    // ---------- reload ----------

    private static int reload(CommandContext<CommandSourceStack> c) {
        boolean corrected;
        try {
            // The returned flag says whether some entries had to be reset or removed. Any
            // exception is reported with its message and returns 0, which skips the summary and
            // the conflict check.
            corrected = Config.reloadFromDisk();
        } catch (Exception ex) {
            return fail(c, "Couldn't read " + CONFIG_FILE + " (" + ex.getMessage()
                    + "). Keeping the previous settings.");
        }
        // Passing true broadcasts the reload summary to operators as well.
        reply(c, t("Reloaded " + CONFIG_FILE + ": ", ChatFormatting.GREEN)
                .m_7220_(t(Config.get(Config.EXCLUSIONS).size() + " exclusions, " + Config.rules().size()
                        + " rules, empty NBT removal ", ChatFormatting.WHITE))
                .m_7220_(onOff(Config.stripEmpty())), true);
        if (corrected) {
            reply(c, t("Some entries were invalid and were reset or removed. "
                    + "Check the file and the server log.", ChatFormatting.YELLOW), false);
        }
        // Runs again because hand edits to the file can introduce rules that share a key.
        warnConflicts(c, Config.rules());
        return 1;
    }

    // ---------- toggle-empty ----------

    private static int setStripEmpty(CommandContext<CommandSourceStack> c, boolean on) {
        // Writes the value directly, with no validation; on and off each call this with a fixed
        // boolean.
        Config.set(Config.STRIP_EMPTY, on);
        reply(c, t("Empty NBT removal: ", ChatFormatting.GOLD).m_7220_(onOff(on)), true);
        return 1;
    }

    // ---------- rule add ----------

    private static int addRule(CommandContext<CommandSourceStack> c) {
        // The argument is trimmed and then split once at the first run of whitespace. For example,
        // "SelectedItem  #minecraft:logs" gives the key "SelectedItem", and the filter part is
        // left for Rule.parse.
        String text = StringArgumentType.getString(c, "rule").trim();
        String key = text.split("\\s+", 2)[0];

        // The first word must be a key; reject an item filter written in its place.
        if (!Config.Rule.isKey(key)) {
            return fail(c, "\"" + key + "\" looks like an item filter, not a key. "
                    + "The first word must be the key to remove (hold an item and run "
                    + CMD + " inspect to see its keys). "
                    + "Example: " + CMD + " rule add SelectedItem " + key);
        }
        // Parses the whole text, key included; null means the filter part could not be understood.
        Config.Rule rule = Config.Rule.parse(text);
        if (rule == null) {
            return fail(c, "Couldn't understand which items. " + FILTER_HELP);
        }
        // Stores rule.toString() rather than the typed text, and add() checks for duplicates
        // against stored strings in that form. A duplicate returns 0 here, so no conflict warning
        // follows.
        if (add(c, Config.RULES, rule.toString(), "rule") == 0) {
            return 0;
        }
        warnConflicts(c, Config.rules());
        return 1;
    }

    // ---------- exclude add ----------

    private static int addExclusion(CommandContext<CommandSourceStack> c) {
        // Null and empty filter text are both rejected. Empty text is what rule() shows as "(all
        // items)", so an exclusion must name some items.
        Filter f = Filter.parse(StringArgumentType.getString(c, "filter"));
        if (f == null || f.text.isEmpty()) {
            return fail(c, "Couldn't understand which items. " + FILTER_HELP);
        }
        // Stores the filter's text field rather than the raw argument.
        return add(c, Config.EXCLUSIONS, f.text, "exclusion");
    }

    // ---------- shared add / remove ----------

    private static int add(CommandContext<CommandSourceStack> c, ForgeConfigSpec.ConfigValue<List<? extends String>> value,
                           String entry, String what) {
        // A new mutable list is needed because Config.get returns a List<? extends String>, which
        // cannot be added to. The duplicate check is an exact string match, and the new entry's id
        // is the list size after appending.
        List<String> entries = new ArrayList<>(Config.get(value));
        if (entries.contains(entry)) {
            return fail(c, "That " + what + " already exists.");
        }
        entries.add(entry);
        Config.set(value, entries);
        reply(c, t("Added " + what + " ", ChatFormatting.GREEN)
                .m_7220_(id(entries.size()))
                .m_7220_(t(entry, ChatFormatting.YELLOW)), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> c,
                              ForgeConfigSpec.ConfigValue<List<? extends String>> value, String what) {
        int id = IntegerArgumentType.getInteger(c, "id");
        List<String> entries = new ArrayList<>(Config.get(value));
        // The lower bound is already enforced by the argument, so only the upper bound is checked.
        // With three entries, id 4 fails, while id 2 removes index 1 and entry 3 becomes #2.
        if (id > entries.size()) {
            return fail(c, "No " + what + " #" + id + ". Use " + CMD + " list.");
        }
        String removed = entries.remove(id - 1);
        Config.set(value, entries);
        reply(c, t("Removed " + what + " ", ChatFormatting.GREEN)
                .m_7220_(id(id))
                .m_7220_(t(removed, ChatFormatting.YELLOW)), true);
        return 1;
    }

    // ---------- conflict warning ----------

    /**
     * Warns once per key that two or more rules remove, since a key is removed
     * when any of those rules matches.
     */
    private static void warnConflicts(CommandContext<CommandSourceStack> c, List<Config.Rule> rules) {
        // Holds keys already reported, so a key shared by three rules produces one warning rather
        // than three.
        List<String> warned = new ArrayList<>();
        for (Config.Rule r : rules) {
            if (warned.contains(r.key())) continue;
            // The returned ids are printed with List.toString, for example [2, 5].
            List<Integer> ids = Config.sameKeyRules(r.key());
            if (ids.size() < 2) continue;

            warned.add(r.key());
            reply(c, t("⚠ Rules ", ChatFormatting.RED)
                    .m_7220_(t(ids.toString(), ChatFormatting.GRAY))
                    .m_7220_(t(" all remove ", ChatFormatting.RED))
                    .m_7220_(t(r.key(), ChatFormatting.AQUA))
                    .m_7220_(t(". A key is removed if ANY of them matches, so their filters don't protect items from each other.",
                            ChatFormatting.RED)), false);
        }
        // The tip appears once, after all the warnings, and only if at least one was given.
        if (!warned.isEmpty()) {
            reply(c, t("Tip: merge them into one rule, or edit " + CONFIG_FILE
                    + " directly and run " + CMD + " reload.", ChatFormatting.GRAY), false);
        }
    }

    // ---------- tab completion ----------

    private static CompletableFuture<Suggestions> suggestRule(CommandContext<CommandSourceStack> c,
                                                              SuggestionsBuilder b) {
        // No space in the remaining input means the key, the first word, is still being typed.
        if (b.getRemaining().indexOf(' ') < 0) {
            // Still typing the key: offer the held item's NBT keys.
            CompoundTag tag = held(c).m_41783_();
            // An item without a tag gets no key suggestions.
            return tag == null ? b.buildFuture() : SharedSuggestionProvider.m_82970_(tag.m_128431_(), b);
        }
        return suggestFilters(c, b);
    }

    /**
     * Also called by suggestRule once the key has been typed. Offsetting after the last space
     * means that for the input "SelectedItem #minec", only "#minec" is matched and replaced. With
     * no space, lastIndexOf returns -1, so the offset stays at the start.
     */
    private static CompletableFuture<Suggestions> suggestFilters(CommandContext<CommandSourceStack> c,
                                                                 SuggestionsBuilder b) {
        // Only the part after the last space is being completed, so offset the builder.
        b = b.createOffset(b.getStart() + b.getRemaining().lastIndexOf(' ') + 1);

        ItemStack stack = held(c);
        // With nothing held, three generic examples are offered, one for each filter form in
        // FILTER_HELP except a single item.
        if (stack.m_41619_()) {
            return SharedSuggestionProvider.m_82981_(Stream.of("*", "@minecraft", "#minecraft:logs"), b);
        }

        ResourceLocation id = Filter.id(stack);
        // Candidates are the item id, an "@" form built from that id, and one "#" entry for each
        // element the stack's stream yields.
        Stream<String> base = Stream.concat(
                Stream.of(id.toString(), "@" + id.m_135827_()),
                stack.m_204131_().map(t -> "#" + t.f_203868_()));
        // Each candidate is offered both plain and negated, for example "minecraft:diamond" and
        // "!minecraft:diamond".
        return SharedSuggestionProvider.m_82981_(base.flatMap(s -> Stream.of(s, "!" + s)), b);
    }

    private static ItemStack held(CommandContext<CommandSourceStack> c) {
        // Any source that is not a Player yields ItemStack.f_41583_ instead of a held item.
        return c.getSource().m_81373_() instanceof Player p ? p.m_21205_() : ItemStack.f_41583_;
    }

    // ---------- messages ----------

    private static MutableComponent rule(Config.Rule r) {
        // Shows the key, then either the filter text or "(all items)" when the filter text is
        // empty.
        MutableComponent line = t(r.key(), ChatFormatting.AQUA);
        return r.filter().text.isEmpty()
                ? line.m_7220_(t(" (all items)", ChatFormatting.GRAY))
                : line.m_7220_(t(" " + r.filter().text, ChatFormatting.YELLOW));
    }

    /** "  #1 " — the two-space indent plus the id everything is referenced by. */
    private static MutableComponent id(int id) {
        return t("  #" + id + " ", ChatFormatting.GRAY);
    }

    private static MutableComponent onOff(boolean on) {
        return on ? t("ON", ChatFormatting.GREEN, ChatFormatting.BOLD)
                : t("OFF", ChatFormatting.RED, ChatFormatting.BOLD);
    }

    /** A [x] that fills in the matching remove command in the chat box. */
    private static MutableComponent removeButton(String what, int id) {
        // SUGGEST_COMMAND only fills the chat box, so removing still needs Enter. The id is the
        // position at listing time and becomes stale after any other removal.
        String cmd = CMD + " " + what + " remove " + id;
        return t(" [x]", ChatFormatting.DARK_RED)
                .m_130938_(s -> s
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, cmd))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                t("Click to fill in: " + cmd, ChatFormatting.GRAY))));
    }

    /** A styled component: t("ON", ChatFormatting.GREEN, ChatFormatting.BOLD). */
    private static MutableComponent t(String text, ChatFormatting... style) {
        return Component.m_237113_(text).m_130944_(style);
    }

    /** Sends a success message; notifyOps also broadcasts it to operators. */
    private static void reply(CommandContext<CommandSourceStack> c, Component msg, boolean notifyOps) {
        c.getSource().m_288197_(() -> msg, notifyOps);
    }

    /**
     * Sends an error rather than a success message and returns 0, so handlers can end with "return
     * fail(...)".
     */
    private static int fail(CommandContext<CommandSourceStack> c, String msg) {
        c.getSource().m_81352_(Component.m_237113_(msg));
        return 0;
    }
}
