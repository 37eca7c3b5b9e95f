// Stand-in for Minecraft's Creeper: walks to the nearest player, swells when close and explodes when its
// fuse runs out (radius 3, doubled when charged by lightning).
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int oldSwell;
    private int swell;
    private int swellDir = -1;
    private int maxSwell = 30;
    private int explosionRadius = 3;
    private boolean powered;
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SwellGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        // The game's creeper also flees cats and ocelots, wanders, looks around and targets
        // whatever hurts it; this stub has none of that.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // a creeper's "attack" is its explosion
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return true;
    }

    @Override
    public void tick() {
        if (isAlive()) {
            oldSwell = swell;
            if (ignited) {
                swellDir = 1;
            }
            swell = Math.max(0, swell + swellDir);
            if (swell >= maxSwell) {
                swell = maxSwell;
                explodeCreeper();
            }
        }
        if (!isRemoved()) {
            super.tick();
        }
    }

    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    public boolean isPowered() {
        return powered;
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        super.thunderHit(level, lightning);
        this.powered = true;
    }

    private void explodeCreeper() {
        if (level() instanceof ServerLevel level) {
            float multiplier = powered ? 2.0F : 1.0F;
            dead = true;
            // The game also leaves a lingering cloud of the creeper's active effects; this stub
            // does not.
            level.explode(this, getX(), getY(), getZ(), explosionRadius * multiplier, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
