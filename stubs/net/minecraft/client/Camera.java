// Stand-in for Minecraft's Camera: where the frame is seen from (the camera entity's eyes) and what fluid
// it is in (always air in the stand-in's flat world).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity) {
        position = entity == null ? Vec3.ZERO : entity.position().add(0.0, entity.getEyeHeight(), 0.0);
    }

    public Vec3 position() {
        return position;
    }

    public FogType getFluidInCamera() {
        return FogType.NONE;
    }
}
