// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a place (normal difficulty, the game's formula).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    // base: 1 easy, 2 normal, 3 hard; levelTime in ticks; moonBrightness 0..1.
    public DifficultyInstance(int base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float calculate(int base, long levelTime, long inhabited, float moonBrightness) {
        if (base <= 0) {
            return 0.0F;
        }
        boolean hard = base >= 3;
        float f = 0.75F;
        float time = Math.clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        f += time;
        float local = Math.clamp(inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += Math.clamp(moonBrightness * 0.25F, 0.0F, time);
        if (base == 1) {
            local *= 0.5F;
        }
        return base * (f + local);
    }
}
