// Stand-in for Minecraft's EnvironmentAttributes: the attributes the mod reads, worked out from the level's day time.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    // Degrees; the moon is opposite the sun: 0 = overhead at midnight.
    public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>("moon_angle", 180.0F,
            (level, pos, partialTick) -> (float) ((Math.toDegrees(level.getSunAngle(partialTick)) + 180.0) % 360.0));

    private EnvironmentAttributes() {
    }
}
