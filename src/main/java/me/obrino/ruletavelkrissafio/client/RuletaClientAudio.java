/*
 * Static helpers that play sounds as non-positional UI sounds through the client sound manager:
 * immediately, after a tick delay, or only when interface sounds are on. jitter supplies slightly
 * randomised pitches.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

final class RuletaClientAudio {
	private RuletaClientAudio() {
	}

	static void play(SoundEvent sound, float volume, float pitch) {
		Minecraft client = Minecraft.getInstance();
		// forUI takes pitch before volume, so the arguments are passed in the opposite order to
		// this method's parameters.
		client.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
	}

	static void ui(SoundEvent sound, float volume, float pitch) {
		if (RuletaClientSettings.interfaceSounds()) {
			play(sound, volume, pitch);
		}
	}

	static void playDelayed(SoundEvent sound, float volume, float pitch, int delayTicks) {
		Minecraft client = Minecraft.getInstance();
		client.getSoundManager().playDelayed(
				SimpleSoundInstance.forUI(sound, pitch, volume), delayTicks);
	}

	static float jitter(float basePitch, float range) {
		// nextFloat gives [0, 1), mapped to [-1, 1). With base 1.0 and range 0.1, the result falls
		// in [0.9, 1.1).
		return basePitch * (1.0F + (ThreadLocalRandom.current().nextFloat() * 2.0F - 1.0F) * range);
	}
}
