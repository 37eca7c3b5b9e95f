// Stand-in for Minecraft's DeltaTracker: how far between two ticks a frame is (frames here fall on ticks).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
