// Stand-in for Minecraft's Style: formatting, and what clicking or hovering over the text does.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
  public static final Style f_131099_ = new Style(Set.of(), null, null);

  public Style m_131142_(ClickEvent click) {
    return new Style(formats, click, hoverEvent);
  }

  public Style m_131144_(HoverEvent hover) {
    return new Style(formats, clickEvent, hover);
  }

  /**
   * Formats only accumulate here; in Minecraft a new colour replaces the old one.
   */
  public Style m_131152_(ChatFormatting... added) {
    Set<ChatFormatting> all = EnumSet.noneOf(ChatFormatting.class);
    all.addAll(formats);
    all.addAll(List.of(added));
    return new Style(all, clickEvent, hoverEvent);
  }
}
