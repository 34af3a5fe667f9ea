// Stand-in for the game's dedicated server start, doing the Forge loader's part too: loads the mod and its config file,
// watches that file, and takes a player's chat lines from standard input, one server tick after each.
package net.minecraft.server;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.syvizo.emptynbtfix.EmptyNbtFix;
import com.syvizo.emptynbtfix.ModCommands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.nbt.TagStringIO;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
  private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
  public final ServerPlayer player = new ServerPlayer();
  private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
  private final CommandSourceStack source;
  private final PrintStream chat;
  private final ModLoadingContext mod;
  private final ModConfig config;
  private final CommentedFileConfig file;
  private byte[] seen;

  /** Starts the server in the game folder dir: config/ and world/ are under it. */
  public Main(Path dir, int permissionLevel, PrintStream chat) throws IOException {
    this.chat = chat;
    source = new CommandSourceStack(player, permissionLevel, chat);
    MinecraftForge.EVENT_BUS.clear();
    mod = ModLoadingContext.begin();
    new EmptyNbtFix();
    MinecraftForge.EVENT_BUS.register(ModCommands.class);

    config = new ModConfig(ModConfig.Type.COMMON, mod.configs.get(ModConfig.Type.COMMON), EmptyNbtFix.MODID);
    Path path = dir.resolve("config").resolve(config.getFileName());
    Files.createDirectories(path.getParent());
    file = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
    read();
    config.setConfigData(file);
    mod.modBus.post(new ModConfigEvent.Loading(config));

    Path world = dir.resolve("world");
    Files.createDirectories(world);
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(new MinecraftServer(world)));
  }

  /** Loads the file, and corrects and saves it if the spec finds it wrong. */
  private void read() throws IOException {
    file.load();
    ForgeConfigSpec spec = config.getSpec();
    if (!spec.isCorrect(file)) {
      LOGGER.warn("Correcting config file {}", file.getNioPath());
      spec.correct(file);
      file.save();
    }
    seen = Files.readAllBytes(file.getNioPath());
  }

  /** Reloads the config when its file has changed since it was last read or written. */
  private void watch() {
    try {
      byte[] now = Files.readAllBytes(file.getNioPath());
      if (Arrays.equals(now, seen))
        return;
      seen = now;
      read();
      config.getSpec().afterReload();
      mod.modBus.post(new ModConfigEvent.Reloading(config));
    } catch (Exception e) {
      LOGGER.error("Could not reload config file {}: {}", file.getNioPath(), e.toString());
    }
  }

  /** Takes one line as the player types it, then runs one server tick. */
  public void line(String line) {
    chat.println("> " + line);
    try {
      if (line.startsWith("?/")) {
        List<String> found = dispatcher.getCompletionSuggestions(line.substring(2), source).list();
        chat.println(found.isEmpty() ? "(no suggestions)" : String.join("  ", found));
      } else if (line.startsWith("/give "))
        give(line.substring(6).trim());
      else if (line.startsWith("/"))
        dispatcher.execute(line.substring(1), source);
    } catch (CommandSyntaxException | IOException e) {
      chat.println(e.getMessage());
    }
    tick();
  }

  /** The game's /give, in the form {@code <item id>[{snbt}]}: the item goes in the player's hand. */
  private void give(String item) throws IOException {
    int brace = item.indexOf('{');
    ResourceLocation id = ResourceLocation.m_135820_(brace < 0 ? item : item.substring(0, brace));
    Item found = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    if (found == null) {
      chat.println("Unknown item '" + item + "'");
      return;
    }
    ItemStack stack = new ItemStack(found);
    if (brace >= 0)
      stack.m_41751_(new CompoundTag(TagStringIO.get().asCompound(item.substring(brace))));
    Inventory inventory = player.m_150109_();
    inventory.m_6836_(inventory.f_35977_, stack);
    chat.println("Gave [" + id + "] to the player");
  }

  public void tick() {
    watch();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
  }

  public void stop() {
    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
  }

  /** The first argument is the player's permission level (default 4). */
  public static void main(String[] args) throws IOException {
    Main server = new Main(Path.of("").toAbsolutePath(), args.length > 0 ? Integer.parseInt(args[0]) : 4, System.out);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null;)
      server.line(line);
    server.stop();
  }
}
