// Stand-in for Minecraft's EnvironmentAttributes: the attributes the mod reads, worked out from the level's day time.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    // Degrees; 0 = the sun overhead (noon, day time 6000), 180 at midnight.
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle", 0.0F,
            (level, pos, partialTick) -> (float) Math.toDegrees(level.getSunAngle(partialTick)));
    // Degrees; the moon is opposite the sun: 0 = overhead at midnight.
    public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>("moon_angle", 180.0F,
            (level, pos, partialTick) -> (float) ((Math.toDegrees(level.getSunAngle(partialTick)) + 180.0) % 360.0));
    // 0..15: the sky light of the open sky at this time and weather.
    public static final EnvironmentAttribute<Float> SKY_LIGHT_LEVEL = new EnvironmentAttribute<>("sky_light_level", 15.0F,
            (level, pos, partialTick) -> (float) (15 - level.getSkyDarken()));

    private EnvironmentAttributes() {
    }
}
