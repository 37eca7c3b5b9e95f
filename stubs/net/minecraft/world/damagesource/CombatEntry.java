// Stand-in for Minecraft's CombatEntry: one hit a living entity took (source, amount, when).
package net.minecraft.world.damagesource;

public record CombatEntry(DamageSource source, float damage, int tick) {
}
