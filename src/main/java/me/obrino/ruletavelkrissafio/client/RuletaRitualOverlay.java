/*
 * Runs the client side of a timed key-press ritual that is driven by step payloads. update() takes
 * each payload and moves the shared static state between four phases: instructions, a countdown,
 * live steps and a finish banner. tick() polls the A–Z and Escape keys once per client tick and
 * sends at most one answer per live step through submitKey(). render() draws the HUD layer from
 * those same fields. The instructions screen returns through confirmInstructions(), which sends
 * key -3 and starts a local three-second countdown.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import me.obrino.ruletavelkrissafio.RuletaRitualActionPayload;
import me.obrino.ruletavelkrissafio.RuletaRitualStepPayload;
import me.obrino.ruletavelkrissafio.RuletaSounds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class RuletaRitualOverlay {
	/**
	 * Only the HUD text and progress bar use TOTAL_STEPS and REQUIRED_CORRECT_KEYS; the step
	 * number and score always come from payloads.
	 */
	private static final int KEY_COUNT = 26;
	private static final int TOTAL_STEPS = 10;
	private static final int REQUIRED_CORRECT_KEYS = 7;
	private static final int CIRCLE_RADIUS = 34;
	private static final long INTRO_DURATION_NANOS = 450_000_000L;
	private static final long FEEDBACK_DURATION_NANOS = 280_000_000L;
	private static final long FINISH_DURATION_NANOS = 1_400_000_000L;
	/**
	 * The array index is the value sent as the key and drawn as 'A' + index, so index 0 is A and
	 * index 25 is Z.
	 */
	private static final int[] LETTER_KEYS = new int[KEY_COUNT];
	/**
	 * Holds the state of each letter key from the previous poll, so that a key counts only on the
	 * tick it goes from up to down.
	 */
	private static final boolean[] PREVIOUS_KEY_STATES = new boolean[KEY_COUNT];
	private static boolean active;
	/**
	 * While this is true no key may be sent; only a live step payload clears it, and submitKey
	 * sets it again after one send.
	 */
	private static boolean answered;
	private static boolean showingInstructions;
	private static boolean countingDown;
	private static boolean previousEscapeState;
	private static boolean showingFinish;
	private static boolean finishSucceeded;
	private static String targetName = "";
	private static int step;
	private static int expectedKey;
	private static int durationMillis;
	private static int correctCount;
	private static long stepStartedAtNanos;
	private static long ritualStartedAtNanos;
	private static long feedbackStartedAtNanos;
	private static long finishStartedAtNanos;
	private static long countdownStartedAtNanos;
	private static int feedbackColor;
	private static float keyPositionX = 0.5F;
	private static float keyPositionY = 0.5F;

	static {
		// GLFW letter key codes are consecutive from A to Z, so adding the index gives each
		// letter's code.
		for (int index = 0; index < KEY_COUNT; index++) {
			LETTER_KEYS[index] = GLFW.GLFW_KEY_A + index;
		}
	}

	private RuletaRitualOverlay() {
	}

	/**
	 * tick runs at the end of every client tick, and the overlay is added after the other HUD
	 * elements so it draws on top.
	 */
	static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(RuletaRitualOverlay::tick);
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_ritual_overlay"),
				(graphics, tickCounter) -> render(graphics));
	}

	/**
	 * Picks the phase from the payload: inactive ends the ritual, step 0 with zero duration shows
	 * instructions, step 0 with a positive duration starts the countdown, and anything else is a
	 * live step.
	 */
	static void update(RuletaRitualStepPayload payload) {
		if (!payload.active()) {
			// The finish banner and sound appear only if a ritual was in progress; a stray
			// inactive payload just blocks input.
			if (active || showingInstructions || countingDown) {
				active = false;
				showingInstructions = false;
				countingDown = false;
				if (Minecraft.getInstance().screen instanceof RuletaRitualInstructionsScreen) {
					Minecraft.getInstance().setScreen(null);
				}
				KeyMapping.releaseAll();
				showingFinish = true;
				finishSucceeded = payload.success();
				finishStartedAtNanos = System.nanoTime();
				playSound(finishSucceeded
						? SimpleSoundInstance.forUI(RuletaSounds.RITUAL_SUCCESS, 1.0F, 0.9F)
						: SimpleSoundInstance.forUI(RuletaSounds.RITUAL_FAILURE, 1.0F, 0.9F));
			}
			answered = true;
			return;
		}

		// Instructions phase: input stays blocked (answered) until a live step arrives.
		if (payload.step() == 0 && payload.durationMillis() == 0) {
			active = true;
			answered = true;
			showingFinish = false;
			countingDown = false;
			showingInstructions = true;
			targetName = payload.targetName();
			correctCount = payload.correctCount();
			step = 0;
			KeyMapping.releaseAll();
			// When instructions are hidden by the user's setting, confirmInstructions runs at
			// once, sends -3 and starts the countdown without opening the screen.
			if (!RuletaClientSettings.hideRitualInstructions()) {
				Minecraft client = Minecraft.getInstance();
				// An instructions screen that is already open is kept rather than replaced.
				if (client.screen == null || !(client.screen instanceof RuletaRitualInstructionsScreen)) {
					client.setScreen(new RuletaRitualInstructionsScreen(targetName));
				}
			} else {
				confirmInstructions();
			}
			return;
		}
		// The countdown length here comes from the payload and overrides the local 3000 ms set by
		// confirmInstructions.
		if (payload.step() == 0 && payload.durationMillis() > 0) {
			active = true;
			answered = true;
			showingInstructions = false;
			countingDown = true;
			targetName = payload.targetName();
			correctCount = payload.correctCount();
			step = 0;
			durationMillis = payload.durationMillis();
			countdownStartedAtNanos = System.nanoTime();
			return;
		}
		countingDown = false;
		// The first live step primes key states from the keyboard, so a letter already held when
		// the ritual begins does not count as an answer. The countdown already set active, and
		// step is still 0 until the first live step.
		if (!active || step == 0) {
			KeyMapping.releaseAll();
			synchronizeKeyStates();
			randomizeKeyPosition();
			showingFinish = false;
			showingInstructions = false;
			countingDown = false;
			ritualStartedAtNanos = System.nanoTime();
			playSound(SimpleSoundInstance.forUI(RuletaSounds.RITUAL_START, 1.0F, 0.9F));
		} else if (payload.step() != step) {
			// Re-syncing prevents a key still held from the last answer from counting as a new
			// press on this step.
			synchronizeKeyStates();
			randomizeKeyPosition();
			boolean correct = payload.correctCount() > correctCount;
			feedbackColor = correct ? 0xFF31D879 : 0xFFFF5252;
			feedbackStartedAtNanos = System.nanoTime();
			playSound(correct
					? SimpleSoundInstance.forUI(RuletaSounds.RITUAL_STEP_OK, Math.min(1.5F, 0.9F + payload.step() * 0.03F), 0.85F)
					: SimpleSoundInstance.forUI(RuletaSounds.RITUAL_STEP_FAIL, 1.0F, 0.9F));
		}
		active = true;
		// Clearing answered and restarting stepStartedAtNanos opens this step for exactly one key
		// or one timeout.
		answered = false;
		targetName = payload.targetName();
		step = payload.step();
		expectedKey = payload.key();
		durationMillis = payload.durationMillis();
		correctCount = payload.correctCount();
		stepStartedAtNanos = System.nanoTime();
	}

	private static void tick(Minecraft client) {
		// Leaving the world drops every phase, so no stale overlay or blocked state survives into
		// the next session.
		if (client.player == null || client.level == null) {
			if (active) {
				KeyMapping.releaseAll();
			}
			active = false;
			showingInstructions = false;
			countingDown = false;
			showingFinish = false;
			return;
		}
		// The finish banner is cleared 1.4 s after it starts; render fades it out over the same
		// span.
		if (showingFinish && System.nanoTime() - finishStartedAtNanos >= FINISH_DURATION_NANOS) {
			showingFinish = false;
		}
		// Keys are polled only while a live step is waiting for its answer.
		if (!active || showingInstructions || countingDown || answered || client.getWindow() == null) {
			return;
		}
		boolean escapeDown = GLFW.glfwGetKey(client.getWindow().handle(), GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS;
		if (escapeDown && !previousEscapeState) {
			// Escape is sent as key -2
			submitKey(-2);
			// Returning early skips the letter scan, so letter states are not refreshed on this
			// tick.
			previousEscapeState = true;
			return;
		}
		previousEscapeState = escapeDown;

		int pressedKey = -1;
		// The loop scans every key, even after finding one, so all previous states stay current;
		// if several letters go down on the same tick, the lowest index wins.
		for (int index = 0; index < LETTER_KEYS.length; index++) {
			boolean down = GLFW.glfwGetKey(client.getWindow().handle(), LETTER_KEYS[index]) == GLFW.GLFW_PRESS;
			if (down && !PREVIOUS_KEY_STATES[index] && pressedKey < 0) {
				pressedKey = index;
			}
			PREVIOUS_KEY_STATES[index] = down;
		}
		if (pressedKey >= 0) {
			submitKey(pressedKey);
		} else if (remainingMillis() == 0) {
			// Time ran out without a key press
			submitKey(-1);
		}
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * The showingInstructions guard means repeated calls, from the screen and from update, send -3
	 * only once.
	 */
	static void confirmInstructions() {
		if (!showingInstructions) {
			return;
		}
		showingInstructions = false;
		countingDown = true;
		answered = true;
		durationMillis = 3000;
		countdownStartedAtNanos = System.nanoTime();
		if (Minecraft.getInstance().screen instanceof RuletaRitualInstructionsScreen) {
			Minecraft.getInstance().setScreen(null);
		}
		// Key -3 confirms the instructions
		ClientPlayNetworking.send(new RuletaRitualActionPayload(0, -3));
	}

	/**
	 * Records the current physical key states so that only presses made after this call count as
	 * new. With no window, every key is treated as released.
	 */
	private static void synchronizeKeyStates() {
		Minecraft client = Minecraft.getInstance();
		if (client.getWindow() == null) {
			Arrays.fill(PREVIOUS_KEY_STATES, false);
			previousEscapeState = false;
			return;
		}
		for (int index = 0; index < LETTER_KEYS.length; index++) {
			PREVIOUS_KEY_STATES[index] = GLFW.glfwGetKey(client.getWindow().handle(), LETTER_KEYS[index]) == GLFW.GLFW_PRESS;
		}
		previousEscapeState = GLFW.glfwGetKey(client.getWindow().handle(), GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS;
	}

	private static void submitKey(int key) {
		if (answered) {
			return;
		}
		answered = true;
		ClientPlayNetworking.send(new RuletaRitualActionPayload(step, key));
	}

	/**
	 * Example: a duration of 2000 ms with 2300 ms elapsed gives max(0, -300) = 0, which tick
	 * treats as a timeout.
	 */
	private static int remainingMillis() {
		long elapsedMillis = (System.nanoTime() - stepStartedAtNanos) / 1_000_000L;
		return Math.max(0, durationMillis - (int) elapsedMillis);
	}

	private static float remainingFraction() {
		// A zero duration returns an empty ring instead of dividing by zero.
		if (durationMillis <= 0) {
			return 0.0F;
		}
		return Math.max(0.0F, Math.min(1.0F, remainingMillis() / (float) durationMillis));
	}

	/**
	 * Keeps drawing new points until the new point is at least 0.12 away from the old one on at
	 * least one axis, so consecutive prompts visibly move.
	 */
	private static void randomizeKeyPosition() {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		float previousX = keyPositionX;
		float previousY = keyPositionY;
		do {
			keyPositionX = random.nextFloat(0.18F, 0.82F);
			keyPositionY = random.nextFloat(0.20F, 0.80F);
		} while (Math.abs(keyPositionX - previousX) < 0.12F && Math.abs(keyPositionY - previousY) < 0.12F);
	}

	/**
	 * Drawing order: the background fade, then the finish text, nothing more during instructions,
	 * the countdown, and the full step HUD only once the 450 ms intro has finished.
	 */
	private static void render(GuiGraphicsExtractor graphics) {
		if (!active && !showingFinish) {
			return;
		}
		long now = System.nanoTime();
		// intro eases from 0 to 1 over 450 ms from the ritual start, and finish falls linearly
		// from 1 to 0 over 1.4 s. For example, a full live overlay gets background alpha
		// round(0.84 × 255) = 214.
		float intro = active ? easeOut(Math.min(1.0F, (now - ritualStartedAtNanos) / (float) INTRO_DURATION_NANOS)) : 1.0F;
		float finish = showingFinish ? Math.max(0.0F, 1.0F - (now - finishStartedAtNanos) / (float) FINISH_DURATION_NANOS) : 1.0F;
		int backgroundAlpha = Math.round((showingFinish ? 0.90F : 0.84F) * intro * finish * 255.0F);
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), backgroundAlpha << 24);

		int centerX = graphics.guiWidth() / 2;
		int centerY = graphics.guiHeight() / 2;
		int accent = showingFinish ? finishSucceeded ? 0xFF31D879 : 0xFFFF5252 : 0xFFFFD45A;
		if (showingFinish) {
			graphics.centeredText(Minecraft.getInstance().font, Component.translatable(finishSucceeded
					? "screen.ruleta_velkrissafio.ritual.success"
					: "screen.ruleta_velkrissafio.ritual.failure"), centerX, centerY - 4, withAlpha(accent, finish));
			return;
		}
		if (showingInstructions) {
			return;
		}
		if (countingDown) {
			int remaining = Math.max(0, durationMillis - (int) ((now - countdownStartedAtNanos) / 1_000_000L));
			// Rounds up to whole seconds and never shows 0: 2001 ms remaining shows 3, 2000 ms
			// shows 2, and 0 ms shows 1.
			int countdown = Math.max(1, (remaining + 999) / 1000);
			graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.countdown.title"), centerX, centerY - 48, 0xFFFFD45A);
			graphics.centeredText(Minecraft.getInstance().font, Component.literal(targetName), centerX, centerY - 28, 0xFFF4EBDD);
			graphics.centeredText(Minecraft.getInstance().font, Component.literal(Integer.toString(countdown)), centerX, centerY - 4, 0xFFFFD45A);
			return;
		}
		if (intro < 1.0F) {
			return;
		}

		// The correct or wrong tint starts at 12% opacity and fades to nothing 280 ms after the
		// step changes.
		if (now - feedbackStartedAtNanos < FEEDBACK_DURATION_NANOS) {
			float feedbackAlpha = 1.0F - (now - feedbackStartedAtNanos) / (float) FEEDBACK_DURATION_NANOS;
			graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), withAlpha(feedbackColor, feedbackAlpha * 0.12F));
		}

		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.title"), centerX, 14, withAlpha(0xFFFFD45A, intro));
		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.target", targetName), centerX, 27, withAlpha(0xFFF4EBDD, intro));
		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.step", step, TOTAL_STEPS), centerX, 40, withAlpha(0xFFD0C7BC, intro));
		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.score", correctCount, REQUIRED_CORRECT_KEYS), centerX, 53, withAlpha(0xFFF4EBDD, intro));

		// The bar is a third of the screen width, clamped to 80–180 pixels; at step 5 of 10 the
		// gold fill covers half of it.
		int progressWidth = Math.min(180, Math.max(80, graphics.guiWidth() / 3));
		int progressY = 69;
		graphics.fill(centerX - progressWidth / 2, progressY, centerX + progressWidth / 2, progressY + 2, withAlpha(0xFF594E43, intro));
		graphics.fill(centerX - progressWidth / 2, progressY, centerX - progressWidth / 2 + progressWidth * step / TOTAL_STEPS, progressY + 2, withAlpha(0xFFFFD45A, intro));

		float remaining = remainingFraction();
		// The outer ring breathes between 0 and 4 extra pixels of radius.
		int pulse = Math.round((float) ((Math.sin(now / 180_000_000.0D) + 1.0D) * 2.0D));
		int marginX = Math.min(52, graphics.guiWidth() / 4);
		// The random position is clamped so the circle and its prompt stay clear of the screen
		// edges and the header.
		int keyX = Math.max(marginX, Math.min(graphics.guiWidth() - marginX, Math.round(graphics.guiWidth() * keyPositionX)));
		int minimumKeyY = Math.min(96, Math.max(56, graphics.guiHeight() / 4));
		int maximumKeyY = Math.max(minimumKeyY, graphics.guiHeight() - 90);
		int keyY = Math.max(minimumKeyY, Math.min(maximumKeyY, Math.round(graphics.guiHeight() * keyPositionY)));
		drawCircle(graphics, keyX, keyY, CIRCLE_RADIUS + 12 + pulse, withAlpha(0xFF193B2C, intro));
		drawCircle(graphics, keyX, keyY, CIRCLE_RADIUS, withAlpha(0xFF26312D, intro));
		// The inner disc shrinks with the time left and changes colour: green, then amber below
		// 55%, then red below 30%. With half the time left, the radius is 17 and the disc is
		// amber.
		int radius = Math.round(CIRCLE_RADIUS * remaining);
		if (radius > 0) {
			drawCircle(graphics, keyX, keyY, radius, withAlpha(remaining < 0.30F ? 0xFFFF5252 : remaining < 0.55F ? 0xFFFFC247 : 0xFF31D879, intro));
		}
		int keyPulse = Math.round((float) (Math.sin(now / 110_000_000.0D) * 2.0D));
		graphics.centeredText(Minecraft.getInstance().font, Component.literal(Character.toString((char) ('A' + expectedKey))), keyX, keyY - 4 + keyPulse, withAlpha(0xFFFFFFFF, intro));
		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.prompt"), keyX, Math.min(keyY + CIRCLE_RADIUS + 16, graphics.guiHeight() - 28), withAlpha(0xFFF4EBDD, intro));
		graphics.centeredText(Minecraft.getInstance().font, Component.translatable("screen.ruleta_velkrissafio.ritual.instructions"), centerX, graphics.guiHeight() - 24, withAlpha(0xFFBEB4A8, intro));
	}

	/**
	 * Cubic ease-out: an input of 0.5 gives 1 − 0.125 = 0.875.
	 */
	private static float easeOut(float value) {
		float inverse = 1.0F - value;
		return 1.0F - inverse * inverse * inverse;
	}

	/**
	 * Replaces the colour's alpha byte with the clamped fraction; for example, 0.5 gives 128.
	 */
	private static int withAlpha(int color, float alpha) {
		return Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F) << 24 | (color & 0x00FFFFFF);
	}

	private static void playSound(SimpleSoundInstance sound) {
		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			client.getSoundManager().play(sound);
		}
	}

	/**
	 * Fills one 1-pixel row per y offset, with half-width floor(sqrt(r² − y²)); a radius of 34
	 * draws 69 rows.
	 */
	private static void drawCircle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int color) {
		for (int y = -radius; y <= radius; y++) {
			int halfWidth = (int) Math.sqrt(radius * radius - y * y);
			graphics.fill(centerX - halfWidth, centerY + y, centerX + halfWidth + 1, centerY + y + 1, color);
		}
	}
}
