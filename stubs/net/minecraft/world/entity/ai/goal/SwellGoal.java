// Stand-in for Minecraft's SwellGoal: a creeper near its target starts its fuse, and lets it go back down
// when the target is gone or farther than 7 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

public class SwellGoal extends Goal {
    private final Creeper creeper;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = creeper.getTarget();
        return creeper.getSwellDir() > 0 || (MeleeAttackGoal.isValidTarget(target) && creeper.distanceToSqr(target) < 9.0);
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = creeper.getTarget();
        // Minecraft also sets -1 when the target can't be seen.
        if (!MeleeAttackGoal.isValidTarget(target) || creeper.distanceToSqr(target) > 49.0) {
            creeper.setSwellDir(-1);
        } else {
            creeper.setSwellDir(1);
        }
    }
}
