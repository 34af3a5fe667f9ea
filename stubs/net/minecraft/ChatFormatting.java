// Stand-in for Minecraft's ChatFormatting: chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
  DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, GRAY, WHITE, BOLD
}
