// Stand-in for Minecraft's TooltipFlag: normal or advanced (F3+H) tooltips (only the type here).
package net.minecraft.world.item;

/**
 * Lacks the game's isAdvanced().
 */
public interface TooltipFlag {
}
