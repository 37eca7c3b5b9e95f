// Stand-in for Minecraft's Music: a music track with its delays and whether it replaces the current one.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record Music(Holder<SoundEvent> sound, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
    public boolean replaceCurrentMusic() {
        return replaceCurrentMusic;
    }
}
