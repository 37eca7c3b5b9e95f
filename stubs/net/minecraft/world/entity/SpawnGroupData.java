// Stand-in for Minecraft's SpawnGroupData: data shared by a group of spawned mobs (unused here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
