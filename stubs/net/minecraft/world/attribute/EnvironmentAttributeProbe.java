// Stand-in for Minecraft's EnvironmentAttributeProbe: reads environment attributes at a place, after tick(level, position).
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EnvironmentAttributeProbe {
    private Level level;
    private Vec3 position;

    public void tick(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public <V> V getValue(EnvironmentAttribute<V> attribute, float partialTick) {
        return attribute.compute(level, position, partialTick);
    }
}
