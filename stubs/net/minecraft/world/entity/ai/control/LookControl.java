// Stand-in for Minecraft's LookControl: turns the mob's head (yaw and pitch) toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl implements Control {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyePosition().y, entity.getZ());
    }

    /**
     * Turn limits are ignored and tick snaps body yaw and pitch at once; the game turns the head
     * gradually within them.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    public void tick() {
        if (!lookAtCooldown) {
            return;
        }
        lookAtCooldown = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyePosition().y;
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5) {
            mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }
}
