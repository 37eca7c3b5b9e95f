// Stand-in for Minecraft's ServerExplosion: hurts and pushes the entities in reach and, when it may, breaks the blocks in its radius.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final float radius;
    private final Vec3 center;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;

    public ServerExplosion(ServerLevel level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                           Vec3 center, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.radius = Math.max(radius, 0.0F);
        this.center = center;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource == null ? Explosion.getDefaultDamageSource(level, source) : damageSource;
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
    }

    // Runs the explosion; returns the number of blocks it broke.
    public int explode() {
        hurtEntities();
        int broken = 0;
        if (interactsWithBlocks()) {
            // Every non-air block within the radius that the calculator allows is taken, with no
            // rays and no block resistance as the game uses, and each is set to air without drops
            // whatever the interaction.
            List<BlockPos> toBlow = calculateExplodedPositions();
            for (BlockPos pos : toBlow) {
                if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)) {
                    broken++;
                }
            }
            if (fire) {
                for (BlockPos pos : toBlow) {
                    if (level.getRandom().nextInt(3) == 0 && level.getBlockState(pos).isAir()
                            && level.getBlockState(pos.below()).isSolidRender()) {
                        level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                    }
                }
            }
        }
        return broken;
    }

    private boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP && blockInteraction != BlockInteraction.TRIGGER_BLOCK;
    }

    private List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> positions = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos middle = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = middle.offset(dx, dy, dz);
                    double distSq = pos.getCenter().distanceToSqr(center);
                    if (distSq > (double) radius * radius || level.isOutsideBuildHeight(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && damageCalculator.shouldBlockExplode(this, level, pos, state, radius)) {
                        positions.add(pos);
                    }
                }
            }
        }
        return positions;
    }

    private void hurtEntities() {
        if (radius < 1.0E-5F) {
            return;
        }
        float diameter = radius * 2.0F;
        AABB area = new AABB(center.x - diameter - 1.0, center.y - diameter - 1.0, center.z - diameter - 1.0,
                center.x + diameter + 1.0, center.y + diameter + 1.0, center.z + diameter + 1.0);
        for (Entity entity : level.getEntities(source, area, e -> true)) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (distance > 1.0 || !entity.isAlive()) {
                continue;
            }
            if (damageCalculator.shouldDamageEntity(this, entity)) {
                // Exposure is always given as 1.0, so blocks never shield an entity; the game
                // scales both damage and knockback by how much of the entity the blast can see.
                entity.hurtServer(level, damageSource, damageCalculator.getEntityDamageAmount(this, entity, 1.0F));
            }
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() < 1.0E-8 || entity instanceof Player player && (player.isSpectator() || player.getAbilities().flying)) {
                continue;
            }
            double push = (1.0 - distance) * damageCalculator.getKnockbackMultiplier(entity);
            Vec3 knockback = away.normalize().scale(push);
            entity.push(knockback.x, knockback.y, knockback.z);
        }
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Override
    public LivingEntity getIndirectSourceEntity() {
        return Explosion.getIndirectSourceEntity(source);
    }
}
