// Stand-in for Minecraft's MinecraftServer: here only its world folder.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
  private final Path world;

  public MinecraftServer(Path world) {
    this.world = world;
  }

  public Path m_129843_(LevelResource resource) {
    return world.resolve(resource.id()).normalize();
  }
}
