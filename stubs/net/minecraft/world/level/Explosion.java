// Stand-in for Minecraft's Explosion: what an explosion is (ServerExplosion does the work).
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public interface Explosion {
    static DamageSource getDefaultDamageSource(Level level, Entity source) {
        return level.damageSources().explosion(source, getIndirectSourceEntity(source));
    }

    /**
     * Only a living source counts here; the game also follows primed TNT and projectiles back to
     * their owner.
     */
    static LivingEntity getIndirectSourceEntity(Entity source) {
        return source instanceof LivingEntity living ? living : null;
    }

    Vec3 center();

    float radius();

    Entity getDirectSourceEntity();

    LivingEntity getIndirectSourceEntity();

    enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
