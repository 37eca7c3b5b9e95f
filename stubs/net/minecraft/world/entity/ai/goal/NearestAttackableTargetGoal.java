// Stand-in for Minecraft's NearestAttackableTargetGoal: picks the nearest valid entity of a class within
// the mob's follow range as its target.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private final Class<T> targetType;
    private LivingEntity target;

    /**
     * mustSee is ignored; the game drops a target that stays out of sight.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private double range() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public boolean canUse() {
        // A fixed tick count gates the search; the game uses a one-in-ten random chance instead.
        if (MeleeAttackGoal.isValidTarget(mob.getTarget()) || mob.tickCount % 10 != 0) {
            return false;
        }
        double range = range();
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                        MeleeAttackGoal::isValidTarget).stream()
                .filter(e -> e != mob)
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity current = mob.getTarget();
        return MeleeAttackGoal.isValidTarget(current) && mob.distanceToSqr(current) <= range() * range();
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        target = null;
    }
}
