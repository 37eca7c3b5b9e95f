/*
 * Runs the client half of a roulette-event mod. Network receivers copy server state into static
 * fields: the wheel result, the event and penalty timers, timed events, red sky, the
 * death-spectator countdown and the server config. The HUD callback and per-screen hooks read
 * those fields every frame. A RuletaPayload restarts the wheel by setting startedAt and clearing
 * the one-shot sound flags. renderRoulette then derives every phase (flash, intro, spin, recolor,
 * landing, exit) from nanoseconds elapsed since startedAt. Each receiver defers its writes through
 * the client's execute, so the render code sees the fields on the thread that writes them.
 */
package me.obrino.ruletavelkrissafio.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import me.obrino.ruletavelkrissafio.RuletaActiveEventsPayload;
import me.obrino.ruletavelkrissafio.RuletaAutoScheduleStatusPayload;
import me.obrino.ruletavelkrissafio.RuletaBombaStatePayload;
import me.obrino.ruletavelkrissafio.RuletaCambiosPayload;
import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.RuletaDeathSpectatorPayload;
import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaInkPayload;
import me.obrino.ruletavelkrissafio.RuletaMenuPayload;
import me.obrino.ruletavelkrissafio.RuletaMisionDiariaPayload;
import me.obrino.ruletavelkrissafio.RuletaMob;
import me.obrino.ruletavelkrissafio.RuletaMobsPayload;
import me.obrino.ruletavelkrissafio.RuletaPayload;
import me.obrino.ruletavelkrissafio.RuletaPenaltyTimerPayload;
import me.obrino.ruletavelkrissafio.RuletaRedSkyPayload;
import me.obrino.ruletavelkrissafio.RuletaRitualStepPayload;
import me.obrino.ruletavelkrissafio.RuletaRitualTargetsPayload;
import me.obrino.ruletavelkrissafio.RuletaServerConfigPayload;
import me.obrino.ruletavelkrissafio.RuletaSounds;
import me.obrino.ruletavelkrissafio.RuletaTimerPayload;
import me.obrino.ruletavelkrissafio.RuletaTiming;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

public class RuletaVelkrissafioClient implements ClientModInitializer {
    /**
     * Length of the spin phase, measured from the end of the intro rather than from startedAt.
     */
    private static final long SPIN_DURATION_NANOS = 9_500_000_000L;
    private static final long OPENING_FLASH_DURATION_NANOS = 160_000_000L;
    private static final long OPENING_SCALE_DURATION_NANOS = 440_000_000L;
    /**
     * Flash plus scale-in gives 0.16 s + 0.44 s = 0.6 s before the spin clock starts.
     */
    private static final long INTRO_DURATION_NANOS = OPENING_FLASH_DURATION_NANOS
            + OPENING_SCALE_DURATION_NANOS;
    private static final long RECOLOR_STEP_NANOS = 190_000_000L;
    /**
     * Five recolor steps of 0.19 s each, 0.95 s in total. This matches the cap of 5 on
     * completedStages and the six texture frames, stages 0 through 5.
     */
    private static final long RECOLOR_DURATION_NANOS = RECOLOR_STEP_NANOS * 5L;
    private static final long RESULT_EXIT_DURATION_NANOS = 700_000_000L;
    /**
     * Measured from startedAt, not from the spin start. The wheel starts shrinking 14.35 s after
     * the payload and finishes 0.7 s later.
     */
    private static final long RESULT_EXIT_START_NANOS = 14_350_000_000L;
    /**
     * Once elapsed time reaches this value, renderRoulette clears active and the wheel stops
     * drawing.
     */
    private static final long DISPLAY_DURATION_NANOS = RuletaTiming.displayDurationNanos();
    /**
     * The red sky fades in over 5 s and fades out over 7 s; redSkyTransitionProgress picks between
     * them by direction.
     */
    private static final long RED_SKY_TRANSITION_IN_NANOS = 5_000_000_000L;
    private static final long RED_SKY_TRANSITION_OUT_NANOS = 7_000_000_000L;
    private static final int WHEEL_RADIUS = 76;
    /**
     * Full turns added before the final offset, so every spin covers at least 16 revolutions no
     * matter which sector wins.
     */
    private static final int SPIN_TURNS = 16;
    /**
     * The first 5% of spin progress speeds up linearly, the last 45% slows down, and the middle
     * 50% cruises at full speed.
     */
    private static final double SPIN_ACCELERATION_FRACTION = 0.05D;
    private static final double SPIN_DECELERATION_FRACTION = 0.45D;
    /**
     * Length of the pointer wiggle started by each sector crossing.
     */
    private static final long POINTER_IMPACT_DURATION_NANOS = 110_000_000L;
    private static final int RESULT_TEXTURE_FRAME_COUNT = 6;
    /**
     * The result texture is six 256-pixel frames stacked vertically, 1536 rows in total.
     */
    private static final int RESULT_TEXTURE_HEIGHT = 256 * RESULT_TEXTURE_FRAME_COUNT;
    /**
     * Half a texel row in V units (0.5 / 1536). It keeps each frame's V range inside that frame's
     * own rows so neighbouring frames are not sampled.
     */
    private static final float RESULT_FRAME_UV_INSET = 0.5F / RESULT_TEXTURE_HEIGHT;
    private static final int NOTIFICATION_WIDTH = 350;
    private static final int TIMER_WIDTH = 220;
    private static final int GOLD = 0xFFFFD45A;
    /**
     * Screens that already carry a roulette hook. add returning false on a repeat init stops a
     * second hook being registered. The weak keys let closed screens be collected.
     */
    private static final Set<Screen> ROULETTE_RENDER_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Sector index equals ordinal, so sector i of the wheel is WHEEL_COLORS[i], and
     * getSectorCenter and sectorAtPointer both rely on this order.
     */
    private static final RuletaColor[] WHEEL_COLORS = RuletaColor.values();
    private static final Identifier BASE_WHEEL_TEXTURE = Identifier.fromNamespaceAndPath("ruleta_velkrissafio",
            "textures/gui/ruleta.png");
    private static final Music RED_TENSION_MUSIC = new Music(SoundEvents.MUSIC_DRAGON, 0, 0, true);
    private static final Music PURPLE_TENSION_MUSIC = new Music(SoundEvents.MUSIC_BIOME_DEEP_DARK, 0, 0, true);
    /**
     * Defaults to O; the tick handler uses it to open the spectator screen while spectator time
     * remains.
     */
    private static final KeyMapping SPECTATE_PLAYERS_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.ruleta_velkrissafio.spectate_players", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "spectator"))));

    /**
     * True from a RuletaPayload until elapsed time passes DISPLAY_DURATION_NANOS.
     */
    private static boolean active;
    /**
     * Each of these flags makes one sound play once per spin. All of them are cleared when a new
     * result arrives.
     */
    private static boolean openingSoundPlayed;
    private static boolean resultSoundPlayed;
    private static boolean landSoundPlayed;
    private static boolean spinSoundPlayed;
    private static boolean suspenseSoundPlayed;
    private static boolean exitSoundPlayed;
    private static long startedAt;
    /**
     * Zero means no sector crossing yet this spin; pointerImpactAngle and the tick glow treat it
     * as no impact.
     */
    private static long pointerImpactAtNanos;
    /**
     * -1 marks that no sector has been sampled yet this spin, so the first frame does not count as
     * a crossing and play a tick.
     */
    private static int previousSector = -1;
    /**
     * Index of the result texture frame, from 0 up to 5, advanced once per RECOLOR_STEP_NANOS
     * after the spin ends.
     */
    private static int recolorStage;
    private static RuletaColor selectedColor = RuletaColor.ROJA;
    /**
     * Text shown in the result card: the localized description, the raw server text, or the
     * penalty-target sentence.
     */
    private static String challenge = "";
    private static String challengeTitle = "";
    private static String activeChallengeId = "";
    /**
     * Zero means no event timer is shown. A negative value means the event lasts until the first
     * death, as drawActiveChallengeTimer treats it.
     */
    private static int activeChallengeSeconds;
    private static int activeChallengeTotalSeconds;
    private static String activePenaltyChallengeId = "";
    private static int activePenaltySeconds;
    private static int activePenaltyTotalSeconds;
    /**
     * The list fields start as empty immutable lists and are only ever replaced whole by
     * List.copyOf, so getters can hand them out directly.
     */
    private static List<String> permanentChallengeIds = List.of();
    private static List<RuletaActiveEventsPayload.ActiveEvent> activeTimedEvents = List.of();
    private static List<String> introducedMobIds = List.of();
    private static boolean automaticScheduleActive;
    /**
     * The tension music this class started, or null, so stopTensionMusic stops only its own track.
     */
    private static Music activeTensionMusic;
    /**
     * Values used until a RuletaServerConfigPayload arrives; disconnect does not reset them.
     */
    private static int serverDefaultDurationSeconds = 60;
    private static int serverMaxDurationSeconds = 600;
    private static int deathSpectatorDurationMinutes = 5;
    /**
     * Absolute System.nanoTime deadline, so the countdown keeps running locally between payloads.
     */
    private static long deathSpectatorEndsAtNanos;
    private static boolean deathSpectatorActive;
    private static boolean redSkyActive;
    /**
     * Progress captured at the moment of the last toggle; the next fade starts from here rather
     * than from 0 or 1.
     */
    private static float redSkyTransitionFromProgress;
    private static long redSkyTransitionStartedAtNanos;
    /**
     * Null until the server sends a daily mission payload, and again after a disconnect.
     */
    private static RuletaMisionDiariaPayload dailyMissionStatus;

    public static int serverDefaultDurationSeconds() {
        return serverDefaultDurationSeconds;
    }

    public static int serverMaxDurationSeconds() {
        return serverMaxDurationSeconds;
    }

    public static int deathSpectatorDurationMinutes() {
        return deathSpectatorDurationMinutes;
    }

    /**
     * True only while penalty seconds are positive and the penalty id is the SIN_CORRER id.
     */
    public static boolean isNoSprintPenaltyActive() {
        return activePenaltySeconds > 0
                && RuletaDesafio.SIN_CORRER.id().equals(activePenaltyChallengeId);
    }

    /**
     * Checks two sources: the main event timer's id and the ids in the timed-events list. Only ids
     * are compared, not remaining seconds.
     */
    public static boolean isMysteryHealthActive() {
        String id = RuletaDesafio.VIDA_DESCONOCIDA.id();

        return id.equals(activeChallengeId)
                || activeTimedEvents.stream().anyMatch(event -> id.equals(event.challengeId()));
    }

    public static boolean isPermanentChallengeActive(String challengeId) {
        return permanentChallengeIds.contains(challengeId);
    }

    /**
     * False when the challenge has no mob mapped to it.
     */
    public static boolean isIntroducedMob(RuletaDesafio challenge) {
        RuletaMob mob = RuletaMob.fromChallenge(challenge);

        return mob != null && introducedMobIds.contains(mob.id());
    }

    public static List<String> introducedMobIds() {
        return introducedMobIds;
    }

    public static List<RuletaActiveEventsPayload.ActiveEvent> activeTimedEvents() {
        return activeTimedEvents;
    }

    public static boolean automaticScheduleActive() {
        return automaticScheduleActive;
    }

    public static RuletaMisionDiariaPayload dailyMissionStatus() {
        return dailyMissionStatus;
    }

    /**
     * Requires both the flag and a positive remaining time, so an expired deadline reads as
     * inactive even without a new payload.
     */
    public static boolean deathSpectatorActive() {
        return deathSpectatorActive && deathSpectatorRemainingSeconds() > 0;
    }

    /**
     * Example: 1.2 s left gives (1.2e9 + 0.999999999e9) / 1e9 = 2 in integer division. Past the
     * deadline the numerator goes negative and max clamps the result to 0.
     */
    public static int deathSpectatorRemainingSeconds() {
        if (!deathSpectatorActive) {
            return 0;
        }

        // Rounds up so the last partial second still counts.
        return (int) Math.max(0L, (deathSpectatorEndsAtNanos - System.nanoTime() + 999_999_999L)
                / 1_000_000_000L);
    }

    public static String deathSpectatorTimeRemaining() {
        return formatTime(deathSpectatorRemainingSeconds());
    }

    /**
     * Repeating the current state is ignored, so a duplicate payload does not restart the fade.
     */
    public static void setRedSkyActive(boolean active) {
        if (active == redSkyActive) {
            return;
        }

        // This must read the progress before redSkyActive flips, because the progress uses that
        // flag to choose the duration and the target. Reversing mid-fade then continues from the
        // current tint instead of jumping.
        redSkyTransitionFromProgress = redSkyTransitionProgress();
        redSkyActive = active;
        redSkyTransitionStartedAtNanos = System.nanoTime();
    }

    /**
     * Example: fading in with 2.5 s of 5 s elapsed gives elapsed 0.5 and smoothStep 0.5, so
     * progress is 0.5 from a start of 0. Reversing at that moment fades from 0.5 back to 0 over 7
     * s.
     */
    private static float redSkyTransitionProgress() {
        long duration = redSkyActive
                ? RED_SKY_TRANSITION_IN_NANOS
                : RED_SKY_TRANSITION_OUT_NANOS;
        float elapsed = Math.min(1.0F, (System.nanoTime() - redSkyTransitionStartedAtNanos)
                / (float) duration);
        float smoothElapsed = smoothStep(elapsed);
        float target = redSkyActive ? 1.0F : 0.0F;

        return mix(redSkyTransitionFromProgress, target, smoothElapsed);
    }

    // Blends the RGB channels toward a dark red, keeping the alpha channel.
    public static int tintSkyColor(int argb) {
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        float progress = redSkyTransitionProgress();
        // At full progress blend is 0.9, so 10% of the original channel survives. Red 255 becomes
        // 25.5 + 148.5, rounded to 174.
        float blend = 0.90F * progress;
        // Each channel is a convex mix of two values in 0 to 255, so it never overflows its byte
        // before shifting.
        int tintedRed = Math.round(red * (1.0F - blend) + 165.0F * blend);
        int tintedGreen = Math.round(green * (1.0F - blend) + 5.0F * blend);
        int tintedBlue = Math.round(blue * (1.0F - blend) + 20.0F * blend);

        // The top byte is kept from the input, so only RGB changes.
        return (argb & 0xFF000000) | (tintedRed << 16) | (tintedGreen << 8) | tintedBlue;
    }

    public static float redSkyTransitionProgressForSkyRender() {
        return redSkyTransitionProgress();
    }

    /**
     * Tints the fog's colour vector in place, by way of the integer ARGB routine.
     */
    public static void tintRedFog(FogData fog) {
        Vector4f color = fog.color;
        // The float colour is converted to 0-255 channels so it can reuse the integer tint
        // routine.
        int alpha = Math.round(color.w * 255.0F);
        int red = Math.round(color.x * 255.0F);
        int green = Math.round(color.y * 255.0F);
        int blue = Math.round(color.z * 255.0F);
        int tinted = tintSkyColor((alpha << 24) | (red << 16) | (green << 8) | blue);

        // The original float alpha is written back unchanged instead of the rounded byte, so alpha
        // loses no precision.
        color.set(
                ((tinted >> 16) & 0xFF) / 255.0F,
                ((tinted >> 8) & 0xFF) / 255.0F,
                (tinted & 0xFF) / 255.0F,
                color.w);
    }

    /**
     * Clamps to [0,1], then applies 3x² − 2x³. An input of 0.25 gives 0.15625, and 0.5 stays 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));

        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float mix(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * Resets with no fade: with both the start and the target at 0, progress is 0 immediately.
     */
    private static void resetRedSky() {
        redSkyActive = false;
        redSkyTransitionFromProgress = 0.0F;
        redSkyTransitionStartedAtNanos = System.nanoTime();
    }

    @Override
    public void onInitializeClient() {
        // Settings are loaded first because the render and audio paths query them.
        RuletaClientSettings.load();
        CreeperTintaClient.register();
        RuletaInkOverlay.register();
        RuletaBombaOverlay.register();
        RuletaDeathMessageOverlay.register();
        // Clears per-session timers, events, spectator state and the daily mission when the
        // connection drops. Permanent challenge ids, introduced mobs, server config and a running
        // wheel animation are left as they are.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            resetRedSky();
            activeTimedEvents = List.of();
            activeChallengeId = "";
            activeChallengeSeconds = 0;
            activeChallengeTotalSeconds = 0;
            activePenaltyChallengeId = "";
            activePenaltySeconds = 0;
            activePenaltyTotalSeconds = 0;
            automaticScheduleActive = false;
            deathSpectatorActive = false;
            deathSpectatorEndsAtNanos = 0L;
            dailyMissionStatus = null;
        }));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press this tick. The screen opens only with no screen
            // up, a player present and spectator time left.
            while (SPECTATE_PLAYERS_KEY.consumeClick()) {
                if (client.screen == null && client.player != null && deathSpectatorActive()) {
                    client.setScreen(new RuletaDeathSpectatorScreen());
                }
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(RuletaAutoScheduleStatusPayload.TYPE, (payload, context) ->
                context.client().execute(() -> automaticScheduleActive = payload.active()));
        ClientPlayNetworking.registerGlobalReceiver(RuletaMenuPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().setScreen(new RuletaMenuScreen())));
        ClientPlayNetworking.registerGlobalReceiver(RuletaRitualTargetsPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().setScreen(new RuletaRitualTargetsScreen(payload.targets()))));
        ClientPlayNetworking.registerGlobalReceiver(RuletaRitualStepPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RuletaRitualOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RuletaPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // valueOf throws IllegalArgumentException if the server sends a colour name
                    // that RuletaColor lacks.
                    selectedColor = RuletaColor.valueOf(payload.color());
                    // Maps the server's text back to a challenge: the first available challenge of
                    // the selected colour whose notification description matches exactly.
                    RuletaDesafio parsedChallenge = Arrays.stream(RuletaDesafio.values())
                            .filter(RuletaDesafio::isAvailable)
                            .filter(value -> value.color() == selectedColor)
                            .filter(value -> value.notificationDescription().equals(payload.challenge()))
                            .findFirst()
                            .orElse(null);

                    // Unmatched text is shown as sent; a match is replaced by its localized
                    // description.
                    challenge = parsedChallenge == null
                            ? payload.challenge()
                            : RuletaText.challengeDescription(parsedChallenge);
                    challengeTitle = RuletaText.colorTitle(selectedColor);

                    // A target penalty with a non-blank target name becomes a translated sentence
                    // naming the target and the penalty.
                    if (parsedChallenge != null && parsedChallenge.isTargetPenalty()
                            && !payload.targetName().isBlank()) {
                        challenge = Component.translatable("notification.ruleta_velkrissafio.penalty_target",
                                Component.literal(payload.targetName()),
                                Component.translatable("penalty.ruleta_velkrissafio."
                                        + parsedChallenge.commandName())).getString();
                    }

                    // startedAt is the zero point for every phase in renderRoulette, and the flags
                    // and counters below must be cleared with it, or a second spin would skip its
                    // sounds and recolor steps.
                    startedAt = System.nanoTime();
                    pointerImpactAtNanos = 0L;
                    previousSector = -1;
                    recolorStage = 0;
                    openingSoundPlayed = false;
                    resultSoundPlayed = false;
                    landSoundPlayed = false;
                    spinSoundPlayed = false;
                    suspenseSoundPlayed = false;
                    exitSoundPlayed = false;
                    active = true;
                    // The click plays at once, while the theme waits for the activation delay.
                    // ROJA gets REVIIL_THEME and every other colour gets EVENT_START.
                    RuletaClientAudio.play(RuletaSounds.UI_CLICK, 0.8F, 1.25F);
                    if (selectedColor == RuletaColor.ROJA) {
                        RuletaClientAudio.playDelayed(RuletaSounds.REVIIL_THEME, 0.85F, 1.0F,
                                RuletaTiming.activationDelayTicks());
                    } else {
                        RuletaClientAudio.playDelayed(RuletaSounds.EVENT_START, 0.8F, 1.0F,
                                RuletaTiming.activationDelayTicks());
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                RuletaPenaltyTimerPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    activePenaltyChallengeId = payload.challengeId();
                    activePenaltySeconds = payload.remainingSeconds();
                    activePenaltyTotalSeconds = payload.totalSeconds();

                    // Cancels any sprint already in progress as soon as the penalty applies.
                    if (isNoSprintPenaltyActive() && context.client().player != null) {
                        context.client().player.setSprinting(false);
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                RuletaTimerPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    activeChallengeId = payload.challengeId();
                    activeChallengeSeconds = payload.remainingSeconds();
                    activeChallengeTotalSeconds = payload.totalSeconds();
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                RuletaActiveEventsPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // The transition audio compares the old list with the new one, so it must run
                    // before activeTimedEvents is replaced.
                    playEventTransitionAudio(activeTimedEvents, payload.events());
                    activeTimedEvents = List.copyOf(payload.events());
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                RuletaRedSkyPayload.TYPE,
                (payload, context) -> context.client().execute(() -> setRedSkyActive(payload.active())));
        ClientPlayNetworking.registerGlobalReceiver(RuletaDeathSpectatorPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // A false flag or a non-positive remaining time both count as inactive.
                    // Otherwise 90 s becomes a deadline 90e9 ns from now.
                    deathSpectatorActive = payload.active() && payload.remainingSeconds() > 0;
                    deathSpectatorEndsAtNanos = deathSpectatorActive
                            ? System.nanoTime() + payload.remainingSeconds() * 1_000_000_000L
                            : 0L;
                }));
        ClientPlayNetworking.registerGlobalReceiver(RuletaCambiosPayload.TYPE, (payload, context) ->
                context.client().execute(() -> permanentChallengeIds = List.copyOf(payload.challengeIds())));
        ClientPlayNetworking.registerGlobalReceiver(RuletaMobsPayload.TYPE, (payload, context) ->
                context.client().execute(() -> introducedMobIds = List.copyOf(payload.unlockedMobIds())));
        ClientPlayNetworking.registerGlobalReceiver(RuletaInkPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RuletaInkOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RuletaBombaStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> RuletaBombaOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                RuletaMisionDiariaPayload.TYPE,
                (payload, context) -> context.client().execute(() -> dailyMissionStatus = payload));
        ClientPlayNetworking.registerGlobalReceiver(RuletaServerConfigPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    serverDefaultDurationSeconds = payload.defaultDurationSeconds();
                    serverMaxDurationSeconds = payload.maxDurationSeconds();
                    deathSpectatorDurationMinutes = payload.deathSpectatorDurationMinutes();
                }));
        // Adds a small button to the inventory screen, placed relative to its centre. It opens the
        // status screen with the current permanent ids and passes the inventory as the parent.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof InventoryScreen)) {
                return;
            }

            Button button = RuletaStyledButton.styledBuilder(
                            Component.literal("◆"),
                            ignored -> client.setScreen(new RuletaEstadoScreen(screen, permanentChallengeIds)))
                    .bounds(screen.width / 2 + 67, screen.height / 2 - 82, 18, 18)
                    .tooltip(Tooltip.create(Component.literal(RuletaText.choose(
                            "Ver cambios, misión diaria y mobs añadidos",
                            "View changes, daily mission, and introduced mobs"))))
                    .build();

            Screens.getWidgets(screen).add(button);
        });
        // Hooks each screen once, so the wheel also renders while a menu is open; render skips the
        // wheel when a screen is shown, so it is not drawn twice.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!ROULETTE_RENDER_SCREENS.add(screen)) {
                return;
            }

            ScreenEvents.beforeExtract(screen).register((currentScreen, graphics, mouseX, mouseY, tickProgress) ->
                    renderRoulette(graphics, Minecraft.getInstance()));
        });
        // The HUD element is added last, so it draws above the elements registered before it.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ruleta_hud"),
                RuletaVelkrissafioClient::render);
        RuletaRitualOverlay.register();
    }

    /**
     * Draw order: event atmosphere and music, the wheel when no screen is open, the event timer,
     * the penalty timer stacked under it by the returned height, and the spectator countdown.
     */
    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        RuletaDesafio challenge = RuletaDesafio.fromId(activeChallengeId);
        // activeColor is null when no timer runs or the id is unknown; any colour other than ROJA
        // or MORADA then stops the tension music.
        RuletaColor activeColor = activeChallengeSeconds == 0 || challenge == null
                ? null
                : challenge.color();

        if (activeColor != RuletaColor.ROJA && activeColor != RuletaColor.MORADA) {
            stopTensionMusic(client);
        } else {
            drawEventAtmosphere(graphics, activeColor);
            maintainTensionMusic(client, activeColor);
        }

        if (client.screen == null) {
            renderRoulette(graphics, client);
        }

        int activeTimerHeight = drawActiveChallengeTimer(graphics, client);

        drawPenaltyTimer(graphics, client, activeTimerHeight);
        drawDeathSpectatorTimer(graphics, client);
    }

    private static void renderRoulette(GuiGraphicsExtractor graphics, Minecraft client) {
        int centerX = graphics.guiWidth() / 2;
        if (!active) return;

        long elapsed = System.nanoTime() - startedAt;

        // The exit sound fires once, inside the window from 14.35 s to the end of the display.
        if (!exitSoundPlayed && elapsed >= RESULT_EXIT_START_NANOS && elapsed < DISPLAY_DURATION_NANOS) {
            RuletaClientAudio.play(RuletaSounds.ROULETTE_EXIT, 0.9F, 1.0F);
            exitSoundPlayed = true;
        }

        // Ends the display; the next RuletaPayload turns it back on.
        if (elapsed >= DISPLAY_DURATION_NANOS) {
            active = false;
            return;
        }

        // The first 160 ms only draw a full-screen flash fading from alpha 150 to 0; at 80 ms
        // alpha is 75. This runs even with reduced animations.
        if (elapsed < OPENING_FLASH_DURATION_NANOS) {
            double flash = elapsed / (double) OPENING_FLASH_DURATION_NANOS;
            int alpha = (int) (150 * (1.0 - flash));
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (alpha << 24) | 0xFFF8E8);
            return;
        }

        int centerY = graphics.guiHeight() / 2;

        // The scale-in intro runs from 0.16 s to 0.6 s; reduced animations skip it and go straight
        // to the final state.
        if (!RuletaClientSettings.reducedAnimations() && elapsed < INTRO_DURATION_NANOS) {
            if (!openingSoundPlayed) {
                RuletaClientAudio.play(RuletaSounds.ROULETTE_OPEN, 1.0F, 1.0F);
                RuletaClientAudio.play(RuletaSounds.ROULETTE_LAUNCH, 0.6F, 1.0F);
                openingSoundPlayed = true;
            }

            double introProgress = Math.min(1.0,
                    (elapsed - OPENING_FLASH_DURATION_NANOS) / (double) OPENING_SCALE_DURATION_NANOS);
            // Cubic ease-out from 0.12 to 1.0. At intro progress 0.5 it is 0.12 + 0.88 × 0.875 =
            // 0.89.
            double introScale = 0.12 + 0.88 * (1.0 - Math.pow(1.0 - introProgress, 3.0));
            // Rotation swings toward −0.32 rad and returns to 0 when progress reaches 1, since
            // sin(π) is 0, so the spin starts from angle 0.
            double wobble = -0.32 * Math.sin(Math.PI * Math.pow(introProgress, 0.8));

            drawWheel(graphics, centerX, centerY, wobble, true, introScale);
            int introPointerTipY = centerY - (int) Math.round(WHEEL_RADIUS * introScale) - 20;
            drawPointer(graphics, centerX, introPointerTipY, GOLD, introScale, 0.0);
            graphics.centeredText(client.font, RuletaText.choose("RULETA DE EVENTOS", "EVENT ROULETTE"),
                    centerX, centerY - WHEEL_RADIUS - 60, GOLD);
            return;
        }

        // With reduced animations spinElapsed sits past the recolor window and progress is 1, so
        // the wheel shows the final frame at once.
        long spinElapsed = RuletaClientSettings.reducedAnimations()
                ? SPIN_DURATION_NANOS + RECOLOR_DURATION_NANOS
                : elapsed - INTRO_DURATION_NANOS;
        double progress = RuletaClientSettings.reducedAnimations()
                ? 1.0
                : Math.min(1.0, spinElapsed / (double) SPIN_DURATION_NANOS);

        if (!RuletaClientSettings.reducedAnimations()) {
            if (!spinSoundPlayed) {
                spinSoundPlayed = true;
                if (RuletaClientSettings.contestSoundStyle()) {
                    RuletaClientAudio.play(RuletaSounds.ROULETTE_THEME, 0.85F, 1.0F);
                } else {
                    RuletaClientAudio.play(RuletaSounds.ROULETTE_SPIN, 0.7F, 1.0F);
                }
            }

            // The suspense cue plays once when the spin passes 65%, and only in the non-contest
            // sound style.
            if (!suspenseSoundPlayed && !RuletaClientSettings.contestSoundStyle()
                    && progress >= 0.65 && progress < 1.0) {
                suspenseSoundPlayed = true;
                RuletaClientAudio.play(RuletaSounds.ROULETTE_SUSPENSE, 0.8F, 1.0F);
            }
        }

        double spin = spinFraction(progress);

        double targetCenter = getSectorCenter(selectedColor);
        // Subtracting the target's centre angle means that at spin fraction 1 the rotation is 32π
        // − centre. sectorAtPointer then reads the angle back as centre, so the wheel stops with
        // the selected colour under the pointer.
        double rotation = (SPIN_TURNS * Math.PI * 2.0 - targetCenter) * spin;
        int sector = sectorAtPointer(rotation);

        // A tick plays on each change of sector during the spin; previousSector −1 keeps the first
        // frame silent.
        if (!RuletaClientSettings.reducedAnimations() && previousSector != -1
                && sector != previousSector
                && spinElapsed < SPIN_DURATION_NANOS) {
            pointerImpactAtNanos = System.nanoTime();
            // Pitch slides from 1.48 at the start to 0.78 at the end, while volume climbs from
            // 0.40 to 0.80.
            float pitch = 0.78F + (float) (1.0 - progress) * 0.70F;
            float volume = 0.40F + 0.40F * (float) (progress * progress);
            float styleMix = RuletaClientSettings.contestSoundStyle() ? 0.45F : 1.0F;

            // From 78% progress on, the flapper sound replaces the tick. The crescendo runs from 0
            // to 1 by the end, taking volume from 0.65 to 0.95 and pitch from 1.10 to 0.80 before
            // style scaling.
            if (progress >= 0.78) {
                float crescendo = (float) ((progress - 0.78) / 0.22);
                RuletaClientAudio.play(RuletaSounds.ROULETTE_FLAPPER, (0.65F + 0.30F * crescendo) * styleMix,
                        RuletaClientAudio.jitter(1.10F - 0.30F * crescendo, 0.03F));
            } else {
                RuletaClientAudio.play(RuletaSounds.ROULETTE_TICK, volume * styleMix,
                        RuletaClientAudio.jitter(pitch, 0.04F));
            }
        }

        // While spinning, the current sector is stored for the next crossing check. Afterwards it
        // is pinned to the winner and the recolor stages advance.
        if (!RuletaClientSettings.reducedAnimations() && spinElapsed < SPIN_DURATION_NANOS) {
            previousSector = sector;
        } else {
            previousSector = selectedColor.ordinal();
            // Example: 400 ms after the spin ends, 400 / 190 gives 2 stages. The cap of 5 keeps
            // the frame index within the six-frame texture.
            int completedStages = Math.min(5, (int) ((spinElapsed - SPIN_DURATION_NANOS) / RECOLOR_STEP_NANOS));

            // Catches up one stage at a time if frames were skipped, so each stage sounds once
            // with pitch rising 0.12 per step.
            while (recolorStage < completedStages) {
                recolorStage++;
                if (!RuletaClientSettings.reducedAnimations() && !RuletaClientSettings.contestSoundStyle()) {
                    RuletaClientAudio.play(RuletaSounds.ROULETTE_STAGE, 0.55F, 0.78F + recolorStage * 0.12F);
                }
            }
        }

        // The result sound waits until all five recolor steps are done, 0.95 s after the spin
        // ends.
        if (!RuletaClientSettings.reducedAnimations()
                && spinElapsed >= SPIN_DURATION_NANOS + RECOLOR_DURATION_NANOS && !resultSoundPlayed) {
            if (!RuletaClientSettings.contestSoundStyle()) {
                RuletaClientAudio.play(RuletaSounds.resultFor(selectedColor), 1.0F, 1.0F);
            }
            resultSoundPlayed = true;
        }

        boolean animating = !RuletaClientSettings.reducedAnimations() && spinElapsed < SPIN_DURATION_NANOS;
        // During the spin the pointer and streaks take the colour of the sector under the pointer;
        // after it they take the winner's colour.
        RuletaColor displayColor = animating ? WHEEL_COLORS[sector] : selectedColor;
        // Zero before 14.35 s and 1 from 15.05 s on.
        double exitProgress = Math.max(0.0,
                Math.min(1.0, (elapsed - RESULT_EXIT_START_NANOS) / (double) RESULT_EXIT_DURATION_NANOS));
        // During the exit the scale eases from 1 down to 0.22 with a cubic curve; reduced
        // animations keep it at 1.
        double scale = animating
                ? 1.0
                : RuletaClientSettings.reducedAnimations()
                        ? 1.0
                        : 1.0 - 0.78 * (1.0 - Math.pow(1.0 - exitProgress, 3.0));
        boolean polished = !RuletaClientSettings.reducedAnimations();
        // Seconds since the wheel landed, or −1 while it is still spinning.
        double sinceLand = animating ? -1.0 : (spinElapsed - SPIN_DURATION_NANOS) / 1_000_000_000.0;
        double wheelRotation = rotation;

        if (polished && !animating) {
            if (!landSoundPlayed) {
                landSoundPlayed = true;
                if (RuletaClientSettings.contestSoundStyle()) {
                    RuletaClientAudio.play(RuletaSounds.ROULETTE_REVEAL, 1.0F, 1.0F);
                } else {
                    RuletaClientAudio.play(RuletaSounds.ROULETTE_LAND, 0.95F, 1.0F);
                }
            }

            // Damped overshoot after landing, with an amplitude of 0.06 rad decaying by e^(−5.5t).
            // At t = 0 the sine is 0, so there is no jump at the moment of landing.
            wheelRotation = rotation + 0.06 * Math.exp(-sinceLand * 5.5) * Math.sin(sinceLand * 26.0);

            // The burst ramps in over 0.35 s and fades out as the exit progresses.
            double burstEnvelope = Math.min(1.0, sinceLand / 0.35) * (1.0 - exitProgress);
            RuletaFx.sunburst(
                    graphics,
                    centerX,
                    centerY,
                    (int) Math.round(WHEEL_RADIUS * scale * 0.80),
                    (int) Math.round(WHEEL_RADIUS * scale * 2.10),
                    selectedColor.notificationArgb(),
                    System.nanoTime() / 1_600_000_000.0,
                    105.0 * burstEnvelope);
        }

        // The sunburst is drawn before the wheel so it appears behind it; the orbit lights and
        // glow come after, on top.
        drawWheel(graphics, centerX, centerY, wheelRotation, animating, scale);

        // The lights fade in over 0.4 s and fade out with the exit.
        if (polished && !animating) {
            RuletaFx.orbitLights(
                    graphics,
                    centerX,
                    centerY,
                    (int) Math.round((WHEEL_RADIUS + 9) * scale),
                    System.nanoTime(),
                    selectedColor.notificationArgb(),
                    Math.min(1.0, sinceLand / 0.4) * (1.0 - exitProgress));
        }

        // Streak strength follows the smoothed spin velocity, so the streaks thin out as the wheel
        // slows.
        if (animating) {
            RuletaFx.speedStreaks(
                    graphics,
                    centerX,
                    centerY,
                    WHEEL_RADIUS,
                    rotation,
                    smoothStep((float) spinVelocity(progress)),
                    displayColor.notificationArgb());
            drawWheelSparks(graphics, centerX, centerY, rotation, progress);
        } else {
            // The settle runs over 0.95 s after landing and drives the glow from bright down to
            // its steady pulse.
            double settleProgress = Math.max(0.0, Math.min(1.0,
                    (spinElapsed - SPIN_DURATION_NANOS) / 950_000_000.0));
            drawWinnerGlow(graphics, centerX, centerY, settleProgress, scale);
        }

        // Once any crossing has been recorded, a glow is drawn at the rim under the pointer, timed
        // from the latest crossing.
        if (animating && pointerImpactAtNanos != 0L) {
            RuletaFx.tickGlow(
                    graphics,
                    centerX,
                    centerY - WHEEL_RADIUS,
                    displayColor.notificationArgb(),
                    (System.nanoTime() - pointerImpactAtNanos) / 1_000_000_000.0);
        }

        // The scale > 0.5 check drops the shockwave and confetti about 0.2 s into the exit, where
        // the shrinking scale falls to 0.5.
        if (polished && !animating && scale > 0.50) {
            int ring = (int) Math.round(WHEEL_RADIUS * scale);
            RuletaFx.shockwave(graphics, centerX, centerY, ring, 120, selectedColor.notificationArgb(),
                    sinceLand / 0.90);
            RuletaFx.confetti(graphics, centerX, centerY - ring - 12, new int[] {
                    selectedColor.notificationArgb(), GOLD, 0xFFFFFFFF, selectedColor.argb()
            }, sinceLand, 46);
        }

        // The pointer's top sits 20 px above the scaled rim, and it wiggles only while spinning.
        drawPointer(graphics, centerX, centerY - (int) Math.round((WHEEL_RADIUS + 20) * scale),
                displayColor.argb(), scale,
                animating ? pointerImpactAngle(System.nanoTime()) : 0.0);
        graphics.centeredText(client.font, RuletaText.choose("RULETA DE EVENTOS", "EVENT ROULETTE"),
                centerX, centerY - WHEEL_RADIUS - 60, GOLD);

        // The result card slides in over 0.4 s after landing, or appears at once with reduced
        // animations.
        if (!animating) {
            drawNotification(graphics, client, centerX, centerY + WHEEL_RADIUS + 20,
                    polished ? Math.max(0.0, Math.min(1.0, sinceLand / 0.40)) : 1.0);
        } else {
            // Cycles through 1 to 3 dots, switching every 280 ms.
            int dots = 1 + (int) ((System.nanoTime() / 280_000_000L) % 3L);

            graphics.centeredText(client.font,
                    RuletaText.choose("Girando", "Spinning") + ".".repeat(dots),
                    centerX,
                    centerY + WHEEL_RADIUS + 15,
                    0xFFF4EBDD);
        }
    }

    /**
     * Plays at most one countdown tick and one end sound per update of the timed-events list.
     * Nothing plays on the first list after a reset, when previous is empty, or with interface
     * sounds off.
     */
    private static void playEventTransitionAudio(
            List<RuletaActiveEventsPayload.ActiveEvent> previous,
            List<RuletaActiveEventsPayload.ActiveEvent> current) {
        if (previous.isEmpty() || !RuletaClientSettings.interfaceSounds()) {
            return;
        }

        int finalTenSeconds = Integer.MAX_VALUE;

        // Only events in their last 10 seconds whose count went down since the previous list take
        // part; the lowest such count sets the tick.
        for (RuletaActiveEventsPayload.ActiveEvent event : current) {
            if (event.remainingSeconds() < 1 || event.remainingSeconds() > 10) {
                continue;
            }

            for (RuletaActiveEventsPayload.ActiveEvent before : previous) {
                if (before.challengeId().equals(event.challengeId())
                        && before.remainingSeconds() > event.remainingSeconds()) {
                    finalTenSeconds = Math.min(finalTenSeconds, event.remainingSeconds());
                }
            }
        }

        if (finalTenSeconds != Integer.MAX_VALUE) {
            // Urgency runs from 0 at 10 s to 1 at 1 s. At 5 s it is 5/9, which gives volume 0.60
            // and pitch about 1.14.
            float urgency = (10 - finalTenSeconds) / 9.0F;
            RuletaClientAudio.play(RuletaSounds.TIMER_TICK, 0.35F + 0.45F * urgency, 0.95F + 0.35F * urgency);
        }

        // The first event that vanished with time still left triggers the end sound and returns,
        // so several ending together sound once.
        for (RuletaActiveEventsPayload.ActiveEvent before : previous) {
            boolean stillActive = current.stream()
                    .anyMatch(event -> event.challengeId().equals(before.challengeId()));

            if (!stillActive && before.remainingSeconds() > 0) {
                // Two seconds or fewer counts as running out, playing the zero chime and then the
                // end sound 14 ticks later; more time left plays the end sound at once.
                if (before.remainingSeconds() <= 2) {
                    RuletaClientAudio.play(RuletaSounds.TIMER_ZERO, 0.9F, 1.0F);
                    RuletaClientAudio.playDelayed(RuletaSounds.EVENT_END, 0.8F, 1.0F, 14);
                } else {
                    RuletaClientAudio.play(RuletaSounds.EVENT_END, 0.8F, 1.0F);
                }

                return;
            }
        }
    }


    /**
     * Draws a card at the top centre only for a spectating player with time left, showing the
     * countdown and the key hint.
     */
    private static void drawDeathSpectatorTimer(GuiGraphicsExtractor graphics, Minecraft client) {
        int remaining = deathSpectatorRemainingSeconds();

        if (remaining <= 0 || client.player == null || !client.player.isSpectator()) {
            return;
        }

        String title = RuletaText.choose("Reapareces en ", "Respawn in ") + formatTime(remaining);
        Component hint = Component.translatable(
                "screen.ruleta_velkrissafio.death_spectator.key_hint",
                SPECTATE_PLAYERS_KEY.getTranslatedKeyMessage());
        // The card fits the wider of the two lines plus 10 px on each side.
        int width = Math.max(client.font.width(title), client.font.width(hint)) + 20;
        int left = (graphics.guiWidth() - width) / 2;
        graphics.fill(left, 8, left + width, 39, 0xD9111018);
        graphics.fill(left + 3, 8, left + width - 3, 10, 0xFFFF7777);
        graphics.centeredText(client.font, Component.literal(title).withStyle(ChatFormatting.BOLD),
                graphics.guiWidth() / 2, 14, 0xFFFFE8E8);
        graphics.centeredText(client.font, hint,
                graphics.guiWidth() / 2, 27, 0xFFD0C7BC);
    }

    private static void drawEventAtmosphere(GuiGraphicsExtractor graphics, RuletaColor color) {
        boolean red = color == RuletaColor.ROJA;
        // Red pulses faster than purple. Alpha ranges from 14 to 26 for red and 16 to 30
        // otherwise, and stays fixed mid-range with reduced animations.
        double pulse = RuletaClientSettings.reducedAnimations()
                ? 0.5
                : (Math.sin(System.nanoTime() / (red ? 560_000_000.0 : 760_000_000.0)) + 1.0) / 2.0;
        int alpha = (red ? 14 : 16) + (int) Math.round(pulse * (red ? 12 : 14));
        // The band is 1/80 of the screen height, clamped to 4 to 12 px.
        int bandHeight = Math.max(4, Math.min(12, graphics.guiHeight() / 80));
        int base = red ? 0x00FF2020 : 0x00B52CFF;
        graphics.fill(0, 0, graphics.guiWidth(), bandHeight, (alpha << 24) | base);
        graphics.fill(0, graphics.guiHeight() - bandHeight, graphics.guiWidth(), graphics.guiHeight(),
                (alpha << 24) | base);
    }

    /**
     * Called every frame while a ROJA or MORADA event runs. It switches tracks when the colour
     * changes and restarts the track if it has stopped.
     */
    private static void maintainTensionMusic(Minecraft client, RuletaColor color) {
        Music expected = color == RuletaColor.ROJA ? RED_TENSION_MUSIC : PURPLE_TENSION_MUSIC;
        MusicManager musicManager = client.getMusicManager();

        if (activeTensionMusic != expected) {
            // The previous track is stopped before activeTensionMusic is overwritten, otherwise it
            // could no longer be stopped by reference.
            stopTensionMusic(client);
            musicManager.stopPlaying();
            activeTensionMusic = expected;
            musicManager.startPlaying(expected);
        } else if (!musicManager.isPlayingMusic(expected)) {
            musicManager.stopPlaying();
            musicManager.startPlaying(expected);
        }
    }

    /**
     * The null check makes the per-frame call cheap when no tension music was started.
     */
    private static void stopTensionMusic(Minecraft client) {
        if (activeTensionMusic != null) {
            client.getMusicManager().stopPlaying(activeTensionMusic);
            activeTensionMusic = null;
        }
    }

    /**
     * Returns the card's height so the penalty card can stack beneath it, or 0 when nothing is
     * drawn.
     */
    private static int drawActiveChallengeTimer(GuiGraphicsExtractor graphics, Minecraft client) {
        // Hidden with no id or zero seconds. Positive seconds also need a positive total, which
        // keeps the progress division defined; negative seconds skip that check.
        if (activeChallengeId.isEmpty() || activeChallengeSeconds == 0
                || activeChallengeSeconds > 0 && activeChallengeTotalSeconds <= 0) {
            return 0;
        }

        // Negative seconds mean the event lasts until the first death.
        boolean untilFirstDeath = activeChallengeSeconds < 0;
        RuletaDesafio challenge = RuletaDesafio.fromId(activeChallengeId);
        int color = challenge == null ? GOLD : challenge.color().notificationArgb();
        int width = Math.max(1, Math.min(TIMER_WIDTH, graphics.guiWidth() - 16));
        int x = graphics.guiWidth() - width - 8;
        int y = 8;
        // Example: 30 of 120 s left fills a quarter of the bar; until-first-death events show it
        // full.
        double progress = untilFirstDeath
                ? 1.0
                : Math.max(0.0, Math.min(1.0,
                        (double) activeChallengeSeconds / (double) activeChallengeTotalSeconds));

        // During the last 10 s the colour flashes toward white by up to 60%.
        if (!untilFirstDeath && activeChallengeSeconds <= 10 && !RuletaClientSettings.reducedAnimations()) {
            double flash = 0.5 + 0.5 * Math.sin(System.nanoTime() / 90_000_000.0);
            color = 0xFF000000 | RuletaFx.mixRgb(color, 0xFFFFFF, flash * 0.60);
        }

        // Falls back to the id with underscores turned into spaces, replaced by the localized name
        // when the id is known.
        String name = activeChallengeId.replace('_', ' ').toUpperCase(Locale.ROOT);

        if (challenge != null) {
            name = RuletaText.challengeName(challenge).toUpperCase(Locale.ROOT);
        }

        String time = untilFirstDeath
                ? RuletaText.choose("1.ª MUERTE", "1ST DEATH")
                : formatTime(activeChallengeSeconds);

        return drawTimerCard(
                graphics,
                client,
                x,
                y,
                width,
                color,
                RuletaText.choose("EVENTO", "EVENT"),
                name,
                time,
                progress);
    }

    /**
     * Uses the MORADA colour and sits 8 px under the event card, or at the top when no event card
     * is shown.
     */
    private static void drawPenaltyTimer(GuiGraphicsExtractor graphics, Minecraft client, int eventTimerHeight) {
        if (activePenaltyChallengeId.isEmpty() || activePenaltySeconds <= 0 || activePenaltyTotalSeconds <= 0) {
            return;
        }

        int width = Math.max(1, Math.min(TIMER_WIDTH, graphics.guiWidth() - 16));
        int x = graphics.guiWidth() - width - 8;
        int y = eventTimerHeight > 0 ? 8 + eventTimerHeight + 8 : 8;
        int color = RuletaColor.MORADA.notificationArgb();
        double progress = Math.max(0.0, Math.min(1.0,
                (double) activePenaltySeconds / (double) activePenaltyTotalSeconds));
        RuletaDesafio challenge = RuletaDesafio.fromId(activePenaltyChallengeId);
        String name = challenge == null
                ? activePenaltyChallengeId.replace('_', ' ').toUpperCase(Locale.ROOT)
                : RuletaText.challengeName(challenge).toUpperCase(Locale.ROOT);

        drawTimerCard(
                graphics,
                client,
                x,
                y,
                width,
                color,
                RuletaText.choose("PENALIZACIÓN", "PENALTY"),
                name,
                formatTime(activePenaltySeconds),
                progress);
    }

    /**
     * Draws one timer card at the given position and returns its height. The height grows with the
     * number of wrapped name lines: with a 9 px line height and one line it is 6 + 9 + 2 + 9 + 8 =
     * 34.
     */
    private static int drawTimerCard(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            int width,
            int color,
            String label,
            String name,
            String time,
            double progress) {
        // Horizontal padding is width/12 clamped to 4 to 10; a 220 px card gets 10.
        int paddingX = Math.min(10, Math.max(4, width / 12));
        int textWidth = Math.max(1, width - paddingX * 2);
        List<FormattedCharSequence> lines = client.font.split(
                Component.literal(name).withStyle(ChatFormatting.BOLD),
                textWidth);
        int paddingY = 6;
        int labelHeight = client.font.lineHeight;
        int labelGap = 2;
        int bottomPadding = 8;
        int height = paddingY + labelHeight + labelGap + lines.size() * client.font.lineHeight + bottomPadding;
        int right = x + width;
        int bottom = y + height;
        int contentLeft = x + paddingX;
        int labelY = y + paddingY;
        int progressLeft = contentLeft;
        int progressRight = right - paddingX;
        int progressY = bottom - 4;
        // The bar is cut at progress × the track width, with the fraction dropped; the fill is
        // skipped when that rounds to zero.
        int fillRight = progressLeft + (int) ((progressRight - progressLeft) * progress);

        // Layers in order: drop shadow, dark border, body, top accent, left stripe, divider under
        // the label row.
        graphics.fill(x + 2, y + 2, right + 2, bottom + 2, 0x80000000);
        graphics.fill(x, y, right, bottom, 0xFF08070C);
        graphics.fill(x + 1, y + 1, right - 1, bottom - 1, 0xED11101A);
        graphics.fill(x + 3, y + 1, right - 3, y + 3, color);
        graphics.fill(x + 1, y + 4, x + 3, bottom - 2, color);
        graphics.fill(contentLeft, labelY + labelHeight + 1,
                right - paddingX, labelY + labelHeight + 2, 0x805B5268);
        graphics.text(client.font, Component.literal(label).withStyle(ChatFormatting.BOLD),
                contentLeft, labelY, GOLD);
        // The time is right-aligned on the label row.
        int timeWidth = client.font.width(time);
        graphics.text(client.font, Component.literal(time).withStyle(ChatFormatting.BOLD),
                right - paddingX - timeWidth, labelY, 0xFFFFF8E8);

        int lineY = labelY + labelHeight + labelGap + 1;
        for (FormattedCharSequence line : lines) {
            graphics.text(client.font, line, contentLeft, lineY, color);
            lineY += client.font.lineHeight;
        }

        graphics.fill(progressLeft, progressY, progressRight, progressY + 1, 0xFF393340);
        if (fillRight > progressLeft) {
            graphics.fill(progressLeft, progressY, fillRight, progressY + 1, color);
        }

        return height;
    }

    /**
     * Formats minutes and seconds: 125 becomes "02:05". Minutes are not capped, so 6000 s gives
     * "100:00".
     */
    private static String formatTime(int seconds) {
        return "%02d:%02d".formatted(seconds / 60, seconds % 60);
    }

    /**
     * While spinning this draws the whole base texture; afterwards it draws the selected colour's
     * result texture at frame recolorStage. The rotation is applied through the pose stack around
     * the centre.
     */
    private static void drawWheel(
            GuiGraphicsExtractor graphics,
            int centerX,
            int centerY,
            double rotation,
            boolean animating,
            double scale) {
        // The result texture path is built from the colour's label on each call.
        Identifier texture = animating
                ? BASE_WHEEL_TEXTURE
                : Identifier.fromNamespaceAndPath("ruleta_velkrissafio",
                        "textures/gui/ruleta_result_" + selectedColor.label() + ".png");
        // The result texture stacks one frame per recolor stage vertically.
        float v0 = animating ? 0.0F : recolorStage / (float) RESULT_TEXTURE_FRAME_COUNT + RESULT_FRAME_UV_INSET;
        // Example: stage 2 samples V from 2/6 + inset to 3/6 − inset.
        float v1 = animating ? 1.0F : (recolorStage + 1) / (float) RESULT_TEXTURE_FRAME_COUNT - RESULT_FRAME_UV_INSET;
        Matrix3x2fStack pose = graphics.pose();

        // Push and pop keep the rotation confined to this blit.
        pose.pushMatrix();
        pose.rotateAbout((float) rotation, centerX, centerY);

        int drawRadius = (int) Math.round(WHEEL_RADIUS * scale);
        graphics.blit(texture,
                centerX - drawRadius, centerY - drawRadius,
                centerX + drawRadius, centerY + drawRadius,
                0.0F, 1.0F,
                v0, v1);

        pose.popMatrix();
    }

    /**
     * Sparks stay at full strength until 84% progress and then fade linearly to nothing at the end
     * of the spin.
     */
    private static void drawWheelSparks(GuiGraphicsExtractor graphics, int centerX, int centerY, double rotation,
            double progress) {
        if (progress >= 1.0) {
            return;
        }

        double intensity = Math.min(1.0, (1.0 - progress) / 0.16);
        double phase = rotation * 0.9;
        int alpha = (int) Math.round(245 * intensity);
        int sparks = 20;

        for (int i = 0; i < sparks; i++) {
            // Twenty sparks sit evenly spaced on a ring 5 px outside the rim, swinging ±3 px in
            // and out.
            double angle = phase + i * Math.PI * 2 / sparks;
            int orbit = WHEEL_RADIUS + 5;
            int wobble = (int) Math.round(3 * Math.sin(phase * 1.7 + i));
            int x = centerX + (int) Math.round(Math.cos(angle) * (orbit + wobble));
            int y = centerY + (int) Math.round(Math.sin(angle) * (orbit + wobble));
            int color = i % 3 == 0 ? GOLD : 0xFFFFF4C2;
            int glow = (alpha << 24) | (color & 0x00FFFFFF);

            // Each spark is a plus shape with a white core at half alpha.
            graphics.fill(x - 3, y - 1, x + 4, y + 2, glow);
            graphics.fill(x - 1, y - 3, x + 2, y + 4, glow);
            graphics.fill(x - 2, y - 2, x + 3, y + 3,
                    ((alpha / 2) << 24) | 0x00FFFFFF);
        }
    }

    /**
     * The glow alpha starts near 24 + 185 (at most 255) right after landing and settles to a 24-74
     * pulse.
     */
    private static void drawWinnerGlow(GuiGraphicsExtractor graphics, int centerX, int centerY, double progress,
            double scale) {
        // Reduced animations fix the pulse high and drop the settle term, giving a constant alpha
        // of 74.
        double pulse = RuletaClientSettings.reducedAnimations()
                ? 1.0
                : (Math.sin(System.nanoTime() / 115_000_000.0) + 1.0) / 2.0;
        double settle = RuletaClientSettings.reducedAnimations() ? 0.0 : (1.0 - progress) * 185.0;
        int alpha = (int) Math.min(255, Math.round(24 + pulse * 50 + settle));
        int color = (alpha << 24) | selectedColor.notificationArgb() & 0x00FFFFFF;
        // tan(π/n) is the half-width per row of a wedge spanning one sector with its apex at the
        // centre.
        double halfSector = Math.tan(Math.PI / WHEEL_COLORS.length);
        int radius = (int) Math.round(WHEEL_RADIUS * scale);

        // Fills the upper wedge under the pointer, clipped to the wheel circle.
        for (int y = -radius; y <= 0; y++) {
            // Row half-width on the circle; for radius 76 at y = −40 it is floor(√4176) = 64. The
            // wedge is capped by it.
            int arc = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            int wedge = Math.min(arc, (int) Math.ceil(-y * halfSector));

            if (wedge > 0) {
                graphics.fill(centerX - wedge, centerY + y, centerX + wedge + 1, centerY + y + 1, color);
            }
        }
    }

    private static void drawNotification(GuiGraphicsExtractor graphics, Minecraft client, int centerX, int y,
            double reveal) {
        // Below 4% reveal nothing is drawn.
        if (reveal < 0.04) {
            return;
        }

        double eased = 1.0 - Math.pow(1.0 - reveal, 3.0);
        // The card slides up from 14 px below as the cubic ease-out completes.
        int offset = (int) Math.round((1.0 - eased) * 14.0);
        int width = Math.max(1, Math.min(NOTIFICATION_WIDTH, graphics.guiWidth() - 24));
        int textWidth = Math.max(1, width - 28);
        List<FormattedCharSequence> lines = client.font.split(Component.literal(challenge), textWidth);
        int lineHeight = client.font.lineHeight;
        int maxLines = 4;
        // At most four wrapped lines are shown; an ellipsis marks any that were cut.
        int visibleLines = Math.min(maxLines, lines.size());
        int height = 44 + visibleLines * lineHeight;
        int left = centerX - width / 2;
        // Lifts the card so it ends at least 8 px above the screen bottom, then applies the slide
        // offset.
        int top = Math.min(y, graphics.guiHeight() - height - 8) + offset;
        int bottom = Math.min(graphics.guiHeight() - 5, top + height);
        // Keeps bottom at least one pixel below top so the fills never get a negative height.
        bottom = Math.max(top + 1, bottom);

        graphics.fill(left + 2, top + 2, left + width - 2, bottom, fade(0xC91B1422, eased));
        graphics.fill(left + 4, top, left + width - 4, top + 3, fade(GOLD, eased));
        graphics.fill(left, top + 6, left + 3, bottom - 2, fade(selectedColor.argb(), eased));
        graphics.fill(left + width - 3, top + 6, left + width, bottom - 2, fade(selectedColor.argb(), eased));
        graphics.fill(left + 12, top + 31, left + width - 12, top + 32, fade(0x80FFD45A, eased));
        graphics.centeredText(client.font, Component.literal(challengeTitle).withStyle(ChatFormatting.BOLD),
                centerX, top + 9, fade(selectedColor.notificationArgb(), eased));

        int lineY = top + 38;
        for (int i = 0; i < visibleLines; i++) {
            graphics.text(client.font, lines.get(i), left + 14, lineY + i * lineHeight, fade(0xFFFFF8E8, eased));
        }

        if (lines.size() > visibleLines) {
            graphics.text(client.font, "…", left + width - 18, bottom - lineHeight - 3, fade(GOLD, eased));
        }
    }

    /**
     * Velocity profile normalized to 1 at cruise. It rises linearly over the first 5%, holds until
     * 55%, then eases to 0 by a cosine. At progress 0.775 the deceleration is 0.5 and the velocity
     * is 0.5.
     */
    private static double spinVelocity(double progress) {
        if (progress < SPIN_ACCELERATION_FRACTION) {
            return progress / SPIN_ACCELERATION_FRACTION;
        }

        double decelerationStart = 1.0 - SPIN_DECELERATION_FRACTION;

        if (progress < decelerationStart) {
            return 1.0;
        }

        double deceleration = Math.min(1.0,
                (progress - decelerationStart) / SPIN_DECELERATION_FRACTION);

        return 0.5 + 0.5 * Math.cos(Math.PI * deceleration);
    }

    /**
     * Scales only the alpha byte, leaving RGB untouched.
     */
    private static int fade(int color, double factor) {
        int alpha = (color >>> 24) & 0xFF;

        return RuletaFx.withAlpha(color, alpha * factor);
    }

    /**
     * The pointer stays fixed at angle 0, so the wheel point under it is −rotation, normalized.
     * Dividing by the sector width gives the index, and min guards a rounding result equal to n.
     */
    private static int sectorAtPointer(double rotation) {
        double pointerAngle = normalizeAngle(-rotation);

        return Math.min(
                (int) (pointerAngle / (Math.PI * 2.0 / WHEEL_COLORS.length)),
                WHEEL_COLORS.length - 1);
    }

    /**
     * Angle of the middle of the colour's sector, which is where the wheel stops under the
     * pointer.
     */
    private static double getSectorCenter(RuletaColor color) {
        int sector = color.ordinal();

        return (sector + 0.5) * (Math.PI * 2.0 / WHEEL_COLORS.length);
    }

    private static double normalizeAngle(double angle) {
        double fullTurn = Math.PI * 2.0;

        // Java's % keeps the sign, so adding a full turn and taking % again maps into [0, 2π). For
        // example, −1 becomes 2π − 1.
        return ((angle % fullTurn) + fullTurn) % fullTurn;
    }

    // Normalized distance covered for a linear ramp-up, cruise, and sine-eased slowdown.
    private static double spinFraction(double progress) {
        double t = Math.max(0.0, Math.min(1.0, progress));
        double a = SPIN_ACCELERATION_FRACTION;
        double d = SPIN_DECELERATION_FRACTION;
        double cruiseStart = a;
        double decelerationStart = 1.0 - d;
        double distance;

        if (t < cruiseStart) {
            // The area under the linear ramp: at t = a this is a/2 = 0.025.
            distance = t * t / (2.0 * a);
        } else if (t < decelerationStart) {
            // Cruise adds distance one to one with time.
            distance = a / 2.0 + t - cruiseStart;
        } else {
            double u = (t - decelerationStart) / d;
            // The integral of 0.5 + 0.5cos(πu) from 0 to u. It equals 0.5 at u = 1.
            double uDistance = 0.5 * u + Math.sin(Math.PI * u) / (2.0 * Math.PI);
            distance = a / 2.0 + decelerationStart - cruiseStart + d * uDistance;
        }

        // The total area under the velocity curve is 1 − (0.05 + 0.45)/2 = 0.75. Dividing by it
        // maps the end of the spin to exactly 1; for example t = 0.55 gives 0.525 / 0.75 = 0.7.
        double totalDistance = 1.0 - (a + d) / 2.0;

        return distance / totalDistance;
    }

    /**
     * Two full sine swings over 110 ms, with an amplitude of 0.42 rad shrinking linearly to 0. A
     * negative or expired elapsed time returns 0.
     */
    private static double pointerImpactAngle(long now) {
        if (pointerImpactAtNanos == 0L) {
            return 0.0;
        }

        long elapsed = now - pointerImpactAtNanos;

        if (elapsed < 0L || elapsed >= POINTER_IMPACT_DURATION_NANOS) {
            return 0.0;
        }

        double progress = elapsed / (double) POINTER_IMPACT_DURATION_NANOS;
        double envelope = 1.0 - progress;

        return 0.42 * Math.sin(progress * Math.PI * 4.0) * envelope;
    }

    private static void drawPointer(
            GuiGraphicsExtractor graphics,
            int centerX,
            int tipY,
            int color,
            double scale,
            double rotation) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Rotates about the cap centre, 8 × scale above tipY, so the wiggle pivots at the cap.
        pose.rotateAbout(
                (float) rotation,
                centerX,
                tipY - (int) Math.round(8 * scale));

        // Twenty rows run down from tipY, each narrowing to 1 px by tipY + 19 × scale. Each row is
        // a dark outline, a gold body and a light inner stripe.
        for (int i = 0; i < 20; i++) {
            int outerHalfWidth = Math.max(1, (int) Math.round((19 - i) * 0.52 * scale));
            int innerHalfWidth = (int) Math.round(outerHalfWidth * 0.35);
            int rowY = tipY + (int) Math.round(i * scale);

            graphics.fill(centerX - outerHalfWidth - 2, rowY - 2,
                    centerX + outerHalfWidth + 3, rowY + 2, 0xFF251B2A);
            graphics.fill(centerX - outerHalfWidth, rowY,
                    centerX + outerHalfWidth + 1, rowY + 1, GOLD);

            if (innerHalfWidth > 0) {
                graphics.fill(centerX - innerHalfWidth, rowY,
                        centerX + innerHalfWidth + 1, rowY + 1, 0xFFFFF1A8);
            }
        }

        // The cap is three nested squares: a dark outer, a gold border and an inner square in the
        // passed colour, which follows the sector under the pointer while spinning.
        int capCenterY = tipY - (int) Math.round(8 * scale);
        int outerCapRadius = (int) Math.round(11 * scale);
        int borderCapRadius = (int) Math.round(8 * scale);
        int innerCapRadius = (int) Math.round(5 * scale);

        graphics.fill(centerX - outerCapRadius, capCenterY - outerCapRadius,
                centerX + outerCapRadius + 1, capCenterY + outerCapRadius + 1, 0xFF251B2A);
        graphics.fill(centerX - borderCapRadius, capCenterY - borderCapRadius,
                centerX + borderCapRadius + 1, capCenterY + borderCapRadius + 1, GOLD);
        graphics.fill(centerX - innerCapRadius, capCenterY - innerCapRadius,
                centerX + innerCapRadius + 1, capCenterY + innerCapRadius + 1, color);
        pose.popMatrix();
    }
}
