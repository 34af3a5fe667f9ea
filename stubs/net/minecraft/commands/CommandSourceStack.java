// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
  private final Entity entity;
  private final int permissionLevel;
  private final PrintStream chat;

  public CommandSourceStack(Entity entity, int permissionLevel, PrintStream chat) {
    this.entity = entity;
    this.permissionLevel = permissionLevel;
    this.chat = chat;
  }

  public boolean m_6761_(int level) {
    return permissionLevel >= level;
  }

  public Entity m_81373_() {
    return entity;
  }

  public ServerPlayer m_81375_() throws CommandSyntaxException {
    if (entity instanceof ServerPlayer player)
      return player;
    throw new CommandSyntaxException("A player is required to run this command here");
  }

  /**
   * notifyOps is ignored here. When it is true, Minecraft also broadcasts the message to other
   * operators.
   */
  public void m_288197_(Supplier<Component> message, boolean notifyOps) {
    chat.println(message.get().getString());
  }

  public void m_81352_(Component message) {
    chat.println(message.getString());
  }
}
