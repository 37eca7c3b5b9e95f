// Stand-in for Minecraft's Phantom: a flying monster that swoops at the nearest player and bites it
// (6 + size damage) when in reach, then circles for three seconds.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Phantom extends Mob implements Enemy {
    private int size;

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
        updateSizeInfo();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 6.0).add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Swoops at any targeted player whatever the time of day, while Minecraft's Phantom burns
        // in sunlight, which this stub never does.
        goalSelector.addGoal(1, new SwoopGoal());
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void setPhantomSize(int size) {
        this.size = Math.max(0, Math.min(size, 64));
        updateSizeInfo();
    }

    private void updateSizeInfo() {
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6 + size);
    }

    private final class SwoopGoal extends Goal {
        private int cooldown;

        private SwoopGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getTarget() != null && getTarget().isAlive()
                    && !(getTarget() instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            cooldown = Math.max(0, cooldown - 1);
            if (cooldown > 20) {
                // circle above the target
                double angle = tickCount * 0.15;
                getNavigation().moveTo(target.getX() + Math.cos(angle) * 8.0, target.getY() + 8.0,
                        target.getZ() + Math.sin(angle) * 8.0, 1.0);
            } else {
                getNavigation().moveTo(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1.0);
            }
            if (cooldown == 0 && isWithinMeleeAttackRange(target) && level() instanceof ServerLevel level) {
                // after a bite the phantom circles for a few seconds before the next swoop
                cooldown = 60;
                doHurtTarget(level, target);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }
}
