// Stand-in for Minecraft's ExplosionDamageCalculator: which blocks an explosion breaks and how hard it hits entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class ExplosionDamageCalculator {
    // Blocks that can't be broken by hand (bedrock...) and very hard ones (obsidian: 50) resist explosions.
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter reader, BlockPos pos, BlockState state, float power) {
        // The game's default returns true and leaves stopping to blast resistance along the rays.
        float hardness = state.getDestroySpeed(reader, pos);
        return hardness >= 0.0F && hardness < 50.0F;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    // The game's formula; the share of rays that reach the entity is taken as 1 (nothing shields it).
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float seenPercent) {
        float diameter = explosion.radius() * 2.0F;
        double distance = Math.sqrt(entity.distanceToSqr(explosion.center())) / diameter;
        double impact = (1.0 - distance) * seenPercent;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }
}
