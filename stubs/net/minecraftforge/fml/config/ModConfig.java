// Stand-in for Forge's ModConfig: a mod's registered spec, its file name and the data loaded from that file.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
  public enum Type {
    COMMON
  }

  private final ForgeConfigSpec spec;
  private final String fileName;
  private CommentedConfig data;

  public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    this.spec = spec;
    fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
  }

  public ForgeConfigSpec getSpec() {
    return spec;
  }

  public String getFileName() {
    return fileName;
  }

  public CommentedConfig getConfigData() {
    return data;
  }

  /** The loader hands the loaded file to the config and to its spec. */
  public void setConfigData(CommentedConfig data) {
    this.data = data;
    spec.acceptConfig(data);
  }
}
