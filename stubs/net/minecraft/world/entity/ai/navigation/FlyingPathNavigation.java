// Stand-in for Minecraft's FlyingPathNavigation: straight to the target point in three dimensions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected double remainingSqr() {
        double dy = targetY - mob.getY();
        return super.remainingSqr() + dy * dy;
    }
}
