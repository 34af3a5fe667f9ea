// Stand-in for Minecraft's MutableComponent: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
  private final String text;
  private final List<Component> siblings = new ArrayList<>();
  private Style style = Style.f_131099_;

  MutableComponent(String text) {
    this.text = text;
  }

  public MutableComponent m_7220_(Component sibling) {
    siblings.add(sibling);
    return this;
  }

  public MutableComponent m_130938_(UnaryOperator<Style> change) {
    style = change.apply(style);
    return this;
  }

  public MutableComponent m_130944_(ChatFormatting... formats) {
    style = style.m_131152_(formats);
    return this;
  }

  @Override
  public String getString() {
    StringBuilder b = new StringBuilder(text);
    siblings.forEach(s -> b.append(s.getString()));
    return b.toString();
  }
}
