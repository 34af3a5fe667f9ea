// Stand-in for Forge's ForgeConfigSpec: typed values with defaults, ranges and validators, kept in a night-config
// CommentedConfig; it finds and corrects what is wrong in a loaded file and writes the builder's comments.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ForgeConfigSpec {
  private final List<ConfigValue<?>> values;
  private CommentedConfig config;

  private ForgeConfigSpec(List<ConfigValue<?>> values) {
    this.values = values;
  }

  /** The data this spec's values read and write from now on. */
  public void acceptConfig(CommentedConfig config) {
    this.config = config;
    afterReload();
  }

  public boolean isCorrect(CommentedConfig data) {
    for (ConfigValue<?> v : values) {
      Object o = data.get(v.path);
      if (v.fix.apply(o) != o)
        return false;
    }
    return true;
  }

  /**
   * Missing or invalid values get their default, ints out of range the nearest bound, lists lose their
   * invalid entries; every value gets its comment.
   */
  public void correct(CommentedConfig data) {
    for (ConfigValue<?> v : values) {
      Object o = data.get(v.path), fixed = v.fix.apply(o);
      if (fixed != o)
        data.set(v.path, fixed);
      data.setComment(v.path, v.comment);
    }
  }

  public void save() {
    ((FileConfig) config).save();
  }

  /** Forgets the cached values, so the next get() reads the data. */
  public void afterReload() {
    values.forEach(v -> v.cached = null);
  }

  public static class ConfigValue<T> {
    private final List<String> path;
    /** Gives back its argument when valid, else the corrected value (the default for a missing one). */
    private final UnaryOperator<Object> fix;
    private String comment;
    private ForgeConfigSpec spec;
    private T cached;

    ConfigValue(List<String> path, UnaryOperator<Object> fix) {
      this.path = path;
      this.fix = fix;
    }

    public List<String> getPath() {
      return path;
    }

    public T get() {
      if (cached == null)
        cached = spec.config.get(path);
      return cached;
    }

    public void set(T value) {
      spec.config.set(path, value);
      cached = value;
    }
  }

  public static class BooleanValue extends ConfigValue<Boolean> {
    BooleanValue(List<String> path, UnaryOperator<Object> fix) {
      super(path, fix);
    }
  }

  public static class IntValue extends ConfigValue<Integer> {
    IntValue(List<String> path, UnaryOperator<Object> fix) {
      super(path, fix);
    }
  }

  public static class Builder {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private String comment;

    public Builder comment(String... lines) {
      comment = String.join("\n", lines);
      return this;
    }

    public BooleanValue define(String name, boolean def) {
      return add(new BooleanValue(List.of(name), o -> o instanceof Boolean ? o : def));
    }

    public IntValue defineInRange(String name, int def, int min, int max) {
      return add(new IntValue(List.of(name), o -> o instanceof Integer i && i >= min && i <= max ? o
          : o instanceof Number n ? (Object) (int) Math.max(min, Math.min(max, n.longValue())) : def));
    }

    public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> def,
        Predicate<Object> elementValidator) {
      return add(new ConfigValue<>(path, o -> !(o instanceof List<?> list) ? def.get()
          : list.stream().allMatch(elementValidator) ? o : new ArrayList<>(list.stream().filter(elementValidator).toList())));
    }

    private <V extends ConfigValue<?>> V add(V value) {
      ConfigValue<?> v = value;
      v.comment = comment;
      comment = null;
      values.add(v);
      return value;
    }

    public ForgeConfigSpec build() {
      ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
      values.forEach(v -> v.spec = spec);
      return spec;
    }
  }
}
