// Stand-in for Minecraft's ValueOutput: where an entity writes its saved fields. The stand-in never saves
// entities with the world; it only types Entity.addAdditionalSaveData.
package net.minecraft.world.level.storage;

/**
 * This is empty here, while the game's interface has typed setters.
 */
public interface ValueOutput {
}
