// Stand-in for Minecraft's MoveControl: steers a walking mob straight toward the wanted position
// (horizontal velocity from its movement speed); the navigation sets the wanted position every tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl implements Control {
    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }

    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        if (operation != Operation.JUMPING) {
            operation = Operation.MOVE_TO;
        }
    }

    protected static float yawToward(double dx, double dz) {
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    public void tick() {
        // STRAFE and JUMPING just stop the mob here; Minecraft strafes and jumps for them.
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) {
            mob.setZza(0.0F);
            return;
        }
        // roughly the game's walking pace: half the movement speed attribute per tick
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setYRot(yawToward(dx, dz));
        mob.setSpeed(speed);
        mob.setZza(speed);
        double step = Math.min(speed * 0.5, distance);
        Vec3 motion = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / distance * step, motion.y, dz / distance * step);
    }
}
