// Stand-in for Minecraft's MusicManager: the one music track playing, printed as it starts and stops.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;
import standin.Host;

public class MusicManager {
    private Music current;

    /**
     * Only records and prints; Minecraft's plays the track through the SoundManager.
     */
    public void startPlaying(Music music) {
        current = music;
        Host.print("[client music] start " + music.sound().value().location());
    }

    public void stopPlaying() {
        if (current != null) {
            Host.print("[client music] stop " + current.sound().value().location());
            current = null;
        }
    }

    public void stopPlaying(Music music) {
        if (current == music) {
            stopPlaying();
        }
    }

    public boolean isPlayingMusic(Music music) {
        return current != null && current.sound().value() == music.sound().value();
    }
}
