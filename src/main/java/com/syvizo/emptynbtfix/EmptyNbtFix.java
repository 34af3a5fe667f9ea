package com.syvizo.emptynbtfix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkConstants;

import org.slf4j.Logger;

@Mod(EmptyNbtFix.MODID)
public class EmptyNbtFix {
  public static final String MODID = "emptynbtfix"; // Must match modId in mods.toml
  private static final Logger LOGGER = LogUtils.getLogger();

  public EmptyNbtFix() {
    // A COMMON config, so one file covers both client and server.
    ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    // Lets clients and servers connect whether or not the other side has this
    // mod, in any version.
    ModLoadingContext.get().registerExtensionPoint(IExtensionPoint.DisplayTest.class,
        () -> new IExtensionPoint.DisplayTest(() -> NetworkConstants.IGNORESERVERONLY, (remote, isServer) -> true));

    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    // Stores modConfig so flush() and reloadFromDisk() can reach the file.
    modBus.addListener((ModConfigEvent.Loading e) -> {
      Config.modConfig = e.getConfig();
      Config.refresh();
    });
    // Rebuilds the snapshot when the file changes on disk.
    modBus.addListener((ModConfigEvent.Reloading e) -> Config.refresh());

    MinecraftForge.EVENT_BUS.register(this);
  }

  /**
   * Applies the config's rules to the stack, then strips its NBT if it is empty,
   * as long as stripEmptyTags is on or a rule emptied it, and the item isn't
   * excluded. Returns true if the stack changed.
   */
  public static boolean clean(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    if (tag == null)
      return false; // no NBT to clean
    boolean changed = false;
    // A key is removed only when the stack has it and the rule's filter matches. Exclusions are
    // not checked here, so rules also run on excluded items.
    for (Config.Rule r : Config.rules()) {
      if (tag.m_128441_(r.key()) && r.filter().test(stack)) {
        tag.m_128473_(r.key());
        changed = true;
      }
    }
    // A rule that changed the tag allows stripping even when stripEmptyTags is off. Exclusions
    // block only this step.
    if (tag.m_128456_() && (changed || Config.stripEmpty()) && !Config.isExcluded(stack)) {
      stack.m_41751_(null);
      return true;
    }
    // "true" => a rule ran
    return changed;
  }

  // Runs after every other handler and cleans the inventory and the carried stack.
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onPlayerTick(TickEvent.PlayerTickEvent e) {
    // Only the END phase and only server players.
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp))
      return;
    // Only while no other menu is open.
    if (sp.f_36096_ != sp.f_36095_)
      return;
    Inventory inv = sp.m_150109_();
    // Covers every index of the player's inventory.
    for (int i = 0; i < inv.m_6643_(); i++)
      clean(inv.m_8020_(i));
    clean(sp.f_36096_.m_142621_());
  }

  @SubscribeEvent
  public void onServerTick(TickEvent.ServerTickEvent e) {
    // Flushes once per server tick.
    if (e.phase == TickEvent.Phase.END)
      Config.flush(); // writes pending config changes to the file
  }

  @SubscribeEvent
  public void onServerStopping(ServerStoppingEvent e) {
    // A last flush so edits made in the final tick are not lost.
    Config.flush();
  }

  // Cleans the container's own slots when a container opens.
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onContainerOpen(PlayerContainerEvent.Open e) {
    if (!(e.getEntity() instanceof ServerPlayer sp))
      return;
    // The container's slots also include the player's own inventory.
    for (Slot slot : e.getContainer().f_38839_) {
      if (slot.f_40218_ == sp.m_150109_())
        continue; // player slots are cleaned on the player tick
      // Only slots that actually changed are marked.
      if (clean(slot.m_7993_()))
        slot.m_6654_(); // mark the slot changed
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onItemPickup(EntityItemPickupEvent e) {
    // LOWEST priority, so this handler runs after the others.
    clean(e.getItem().m_32055_());
  }

  /** Moves rules from the old per-world rules file into the config. */
  @SubscribeEvent
  public void onServerStarted(ServerStartedEvent e) {
    // Searches the world folder up to 5 levels deep for old rules files.
    Path root = e.getServer().m_129843_(LevelResource.f_78182_);
    // One exception ends the whole migration. Files already handled stay renamed.
    try (Stream<Path> found = Files.find(root, 5,
        (p, a) -> p.getFileName().toString().equals("emptynbtfix_rules.dat"))) {
      // Collects the list first so the renames below don't affect the directory walk.
      for (Path file : found.toList()) {
        String json = NbtIo.m_128937_(file.toFile()).m_128469_("data").m_128461_("rulesJson");
        // Starts from the current rules, including pending ones, so several old files add up.
        List<String> rules = new ArrayList<>(Config.get(Config.RULES));
        if (!json.isEmpty()) {
          // Each old rule becomes a rule line, skipping duplicates.
          for (JsonElement el : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            // "item" wins over "itag". For example, key "Junk" with itag "minecraft:logs" becomes
            // "Junk #minecraft:logs". With neither, the rule applies to every item.
            String rule = o.get("key").getAsString()
                + (o.has("item") ? " " + o.get("item").getAsString()
                    : o.has("itag") ? " #" + o.get("itag").getAsString() : "");
            // Only exact string duplicates are skipped.
            if (!rules.contains(rule))
              rules.add(rule);
          }
        }
        Config.set(Config.RULES, rules);
        // The rename stops the file from being migrated again on the next start.
        Files.move(file, file.resolveSibling("emptynbtfix_rules.dat.migrated"));
        LOGGER.info("Migrated old Empty NBT Fix rules from {} into the config", file);
      }
    } catch (Exception ex) {
      LOGGER.warn("Could not migrate old Empty NBT Fix rules", ex);
    }
  }
}
