// Stand-in for Minecraft's EnvironmentAttribute: a named value of the surroundings (sun angle, moon angle...), computed here from the level.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EnvironmentAttribute<V> {
    @FunctionalInterface
    public interface Source<V> {
        V compute(Level level, Vec3 position, float partialTick);
    }

    private final String name;
    private final V defaultValue;
    private final Source<V> source;

    EnvironmentAttribute(String name, V defaultValue, Source<V> source) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.source = source;
    }

    public V compute(Level level, Vec3 position, float partialTick) {
        return level == null ? defaultValue : source.compute(level, position, partialTick);
    }

    @Override
    public String toString() {
        return name;
    }
}
