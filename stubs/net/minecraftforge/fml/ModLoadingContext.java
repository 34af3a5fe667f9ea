// Stand-in for Forge's ModLoadingContext: what the mod being loaded registers, for the stand-in loader to read.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
  private static ModLoadingContext current;
  public final IEventBus modBus = new IEventBus();
  public final Map<ModConfig.Type, ForgeConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);
  public final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

  public static ModLoadingContext get() {
    return current;
  }

  /** The loader starts a new context before it constructs a mod. */
  public static ModLoadingContext begin() {
    return current = new ModLoadingContext();
  }

  public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
    configs.put(type, spec);
  }

  public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
    extensionPoints.put(point, extension);
  }
}
