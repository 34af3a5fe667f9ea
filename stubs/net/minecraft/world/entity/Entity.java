// Stand-in for Minecraft's Entity: the base of players and dropped items.
package net.minecraft.world.entity;

public class Entity {
}
