// Stand-in for Minecraft's PathNavigation: no path finding, the mob heads straight for the target point,
// handing it to the move control each tick until it is close enough.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double targetX, targetY, targetZ;
    protected double speedModifier;
    protected boolean inProgress;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speedModifier;
        this.inProgress = true;
        // Always true; Minecraft returns false when no path to the point is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    /** Squared distance still to go (horizontal for walkers, 3D for flyers). */
    protected double remainingSqr() {
        double dx = targetX - mob.getX(), dz = targetZ - mob.getZ();
        return dx * dx + dz * dz;
    }

    public void tick() {
        if (!inProgress) {
            return;
        }
        if (remainingSqr() < 0.25) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speedModifier);
    }

    public void stop() {
        inProgress = false;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
