/*
 * Shows the death message sent by the server, centered on screen in red, and plays a laugh sound.
 * register installs three hooks that share the static message and start time. A network receiver
 * sets them on the client thread. A HUD element and a per-DeathScreen after-extract hook both draw
 * them through render. Each message stays up for 4.5 seconds, fades out over the last 0.5, and is
 * then cleared by render itself.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaDeathAnimationPayload;
import me.obrino.ruletavelkrissafio.RuletaSounds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Shows the death message sent by the server on the HUD and the death screen, with a laugh sound. */
final class RuletaDeathMessageOverlay {
	/**
	 * Total time on screen, including the fade at the end.
	 */
	private static final long MESSAGE_DURATION_NANOS = 4_500_000_000L;
	private static final long FADE_DURATION_NANOS = 500_000_000L;

	/**
	 * Null means nothing to show. Set by the receiver and cleared by render once the message
	 * expires.
	 */
	private static Component deathMessage;
	/**
	 * Kept so a new death can stop the previous laugh before starting another.
	 */
	private static SimpleSoundInstance deathLaughInstance;
	private static long startedAtNanos;

	private RuletaDeathMessageOverlay() {
	}

	static void register() {
		HudElementRegistry.addLast(
				Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_message"),
				(graphics, tickCounter) -> render(graphics));
		// Each DeathScreen being set up gets its own after-extract listener, so the message is
		// also drawn over the death screen.
		ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (screen instanceof DeathScreen) {
				ScreenEvents.afterExtract(screen).register((currentScreen, graphics, mouseX, mouseY,
						tickProgress) -> render(graphics));
			}
		});
		ClientPlayNetworking.registerGlobalReceiver(RuletaDeathAnimationPayload.TYPE,
				(payload, context) -> context.client().execute(() -> {
					deathMessage = payload.deathMessage();
					startedAtNanos = System.nanoTime();
					Minecraft client = context.client();
					// The message and timer are set even without a player; only the sound is
					// skipped.
					if (client.player == null) {
						return;
					}
					if (deathLaughInstance != null) {
						client.getSoundManager().stop(deathLaughInstance);
					}
					deathLaughInstance = SimpleSoundInstance.forUI(RuletaSounds.DEATH_LAUGH, 1F, 1F);
					client.getSoundManager().play(deathLaughInstance);
				}));
	}

	private static void render(GuiGraphicsExtractor graphics) {
		if (deathMessage == null) {
			return;
		}
		long elapsed = System.nanoTime() - startedAtNanos;
		// Clearing on expiry makes later frames return at the null check.
		if (elapsed >= MESSAGE_DURATION_NANOS) {
			deathMessage = null;
			return;
		}

		Minecraft client = Minecraft.getInstance();
		int centerX = graphics.guiWidth() / 2;
		int maxWidth = Math.max(1, graphics.guiWidth() - 32);
		List<FormattedCharSequence> lines = client.font.split(deathMessage, maxWidth);
		int centerY = graphics.guiHeight() / 2;
		// Centers the block of lines vertically: 3 lines of height 9 start 13 pixels above the
		// center.
		int startY = centerY - lines.size() * client.font.lineHeight / 2;
		// Full opacity until the last 0.5 seconds, then a linear fall: at 4.25 seconds alpha is
		// 0.25 / 0.5 = 0.5.
		float alpha = elapsed > MESSAGE_DURATION_NANOS - FADE_DURATION_NANOS
				? (MESSAGE_DURATION_NANOS - elapsed) / (float) FADE_DURATION_NANOS
				: 1F;
		int color = withAlpha(0xFFFF404A, Math.max(0F, alpha));
		for (int line = 0; line < lines.size(); line++) {
			graphics.centeredText(client.font, lines.get(line), centerX,
					startY + line * client.font.lineHeight, color);
		}
	}

	private static int withAlpha(int rgb, float alpha) {
		// Scales only the top alpha byte and keeps the RGB. 255 * 0.5 rounds to 128, giving
		// 0x80FF404A.
		return (Math.round(((rgb >>> 24) & 255) * alpha) << 24) | (rgb & 0x00FFFFFF);
	}
}
