// Stand-in for Minecraft's ValueInput: where an entity reads its saved fields. The stand-in never saves
// entities with the world, so nothing is ever read from one; it only types Entity.readAdditionalSaveData.
package net.minecraft.world.level.storage;

/**
 * This is empty here, while the game's interface has typed getters.
 */
public interface ValueInput {
}
