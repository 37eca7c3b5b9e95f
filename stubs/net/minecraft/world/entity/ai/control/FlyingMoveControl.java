// Stand-in for Minecraft's FlyingMoveControl: steers a flying mob straight toward the wanted position in
// three dimensions at its flying speed; without a wanted position it hovers or falls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) {
                mob.setNoGravity(false);
            }
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        mob.setNoGravity(true);
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 1.0E-4) {
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        double attribute = mob.onGround() ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED)
                : mob.getAttributeValue(Attributes.FLYING_SPEED);
        float speed = (float) (speedModifier * attribute);
        // Yaw snaps at once and velocity is set directly; the game turns yaw at most 90 degrees a
        // tick, pitches by at most maxTurn, and leaves motion to the mob's travel.
        mob.setYRot(yawToward(dx, dz));
        mob.setSpeed(speed);
        mob.setYya(dy > 0 ? speed : -speed);
        mob.setZza(speed);
        double step = Math.min(speed, distance);
        mob.setDeltaMovement(dx / distance * step, dy / distance * step, dz / distance * step);
    }
}
