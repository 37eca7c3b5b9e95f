// Stand-in for Minecraft's ServerLevelAccessor: a server-side level accessor (what Mob.finalizeSpawn gets).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
