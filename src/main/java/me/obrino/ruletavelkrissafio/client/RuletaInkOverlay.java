/*
 * Draws a client-side ink blot over the HUD that grows with each RuletaInkPayload and fades away
 * after a timeout. update() adds a splash and restarts the timer, tick() plays the fade cue and
 * clears expired or stale state, and render() draws the stored splashes with a fade factor.
 * Everything shares static state (coverage, the splash list and the timer fields), and register()
 * must run once to hook the tick and HUD callbacks. Each splash keeps a seed, so its irregular
 * outline and droplets are regenerated identically on every frame.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import me.obrino.ruletavelkrissafio.RuletaInkPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class RuletaInkOverlay {
    /**
     * This is the final window of the duration during which the blot fades linearly and the bubble
     * sound plays.
     */
    private static final long FADE_DURATION_NANOS = 1_500_000_000L;
    private static final int MAX_SPLASHES = 8;
    private static final List<InkSplash> SPLASHES = new ArrayList<>();

    private static float coverage;
    private static int durationMillis;
    private static long startedAtNanos;
    private static boolean fadeSoundPlayed;

    private RuletaInkOverlay() {
    }

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(RuletaInkOverlay::tick);
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ink_overlay"),
                (graphics, tickCounter) -> render(graphics)
        );
    }

    public static void update(RuletaInkPayload payload) {
        long now = System.nanoTime();
        // A payload arriving while no ink is active (or after expiry) starts a fresh blot with a
        // splash sound. Otherwise it stacks onto the existing one.
        if (coverage <= 0.0F || now - startedAtNanos >= durationMillis * 1_000_000L) {
            coverage = 0.0F;
            SPLASHES.clear();
            playSound(SoundEvents.SPLASH_POTION_BREAK, 0.9F, 0.8F);
        }

        float increase = Math.max(0.0F, payload.coverageIncrease());
        coverage = Math.min(1.0F, coverage + increase);
        addSplash(increase);
        // Every payload restarts the full timer and re-arms the fade sound, so repeated hits
        // extend the blot.
        durationMillis = payload.durationMillis();
        startedAtNanos = now;
        fadeSoundPlayed = false;
    }

    private static void tick(Minecraft client) {
        // Without a player or level, such as after leaving a world, the blot is dropped at once.
        if (client.player == null || client.level == null) {
            coverage = 0.0F;
            SPLASHES.clear();
            return;
        }

        if (coverage <= 0.0F) {
            return;
        }

        long elapsed = System.nanoTime() - startedAtNanos;
        long duration = durationMillis * 1_000_000L;
        if (elapsed >= duration) {
            coverage = 0.0F;
            SPLASHES.clear();
        } else if (!fadeSoundPlayed && elapsed >= duration - FADE_DURATION_NANOS) {
            fadeSoundPlayed = true;
            playSound(SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 0.65F, 0.7F);
        }
    }

    private static void render(GuiGraphicsExtractor graphics) {
        if (coverage <= 0.0F || SPLASHES.isEmpty()) {
            return;
        }

        long elapsed = System.nanoTime() - startedAtNanos;
        long duration = durationMillis * 1_000_000L;
        // Fade stays at 1 until the last 1.5 s, then drops linearly to 0. For example, 0.75 s
        // before the end it is 0.5.
        float fade = elapsed <= duration - FADE_DURATION_NANOS
                ? 1.0F
                : Math.max(0.0F, (duration - elapsed) / (float) FADE_DURATION_NANOS);
        for (InkSplash splash : SPLASHES) {
            renderSplash(graphics, splash, fade);
        }
    }

    private static void addSplash(float strength) {
        if (SPLASHES.size() >= MAX_SPLASHES) {
            // When the list is full, the oldest splash is evicted, so at most 8 are drawn.
            SPLASHES.removeFirst();
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Stronger hits land further from center and are bigger. At strength 0.5, spread = 0.29
        // and radius = 0.31. The caps of 0.36 and 0.42 are reached near strengths 0.67 and 0.82.
        float spread = Math.min(0.36F, 0.08F + strength * 0.42F);
        SPLASHES.add(new InkSplash(
                0.5F + random.nextFloat(-spread, spread),
                0.5F + random.nextFloat(-spread * 0.65F, spread * 0.65F),
                Math.min(0.42F, 0.14F + strength * 0.34F),
                random.nextFloat(0.76F, 1.32F),
                random.nextFloat(0.76F, 1.32F),
                random.nextFloat((float) -Math.PI, (float) Math.PI),
                random.nextLong()
        ));
    }

    private static void renderSplash(GuiGraphicsExtractor graphics, InkSplash splash, float fade) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float aspect = width / (float) Math.max(1, height);
        float baseRadius = splash.radius();
        float radiusY = Math.min(0.48F, baseRadius * splash.scaleY());
        // The radii are fractions of the screen size, so radiusX is divided by the aspect ratio
        // (at least 0.65) to keep the blot roughly round on wide screens.
        float radiusX = Math.min(0.48F, baseRadius * splash.scaleX() / Math.max(0.65F, aspect));
        int cx = Math.round(splash.centerX() * width);
        int cy = Math.round(splash.centerY() * height);
        // This is the scanline height, growing with screen size. For example, a 480×270 GUI gives
        // 270/120 = 2.
        int step = Math.max(1, Math.min(width, height) / 120);
        int alpha = Math.round(248.0F * fade);
        int color = (alpha << 24) | 0x030609;
        // Seeding from the splash makes every draw below repeat identically each frame. Adding,
        // removing or reordering draws reshapes all splashes.
        Random random = new Random(splash.seed());
        int segments = 64;
        int[] px = new int[segments];
        int[] py = new int[segments];

        int lobes = 5 + random.nextInt(5);
        float[] lobeAngles = new float[lobes];
        float[] lobeStrengths = new float[lobes];
        float[] lobeWidths = new float[lobes];
        for (int index = 0; index < lobes; index++) {
            lobeAngles[index] = random.nextFloat((float) -Math.PI, (float) Math.PI);
            lobeStrengths[index] = random.nextFloat(0.28F, 0.82F);
            lobeWidths[index] = random.nextFloat(0.055F, 0.14F);
        }
        float waveOffset = random.nextFloat() * (float) (Math.PI * 2.0);
        float asymmetry = random.nextFloat(-0.18F, 0.18F);
        float baseWidth = radiusX * width;
        float baseHeight = radiusY * height;
        for (int index = 0; index < segments; index++) {
            float angle = (float) (index * Math.PI * 2.0 / segments);
            // The radius at each of the 64 angles combines a base, three sine harmonics, a
            // one-sided bulge, pointed lobes with quadratic falloff and a small jitter.
            float noise = 0.63F
                    + 0.13F * (float) Math.sin(angle * 3.0F + waveOffset)
                    + 0.10F * (float) Math.sin(angle * 6.0F - waveOffset * 1.7F)
                    + 0.07F * (float) Math.sin(angle * 11.0F + waveOffset * 0.6F)
                    + asymmetry * (float) Math.cos(angle - waveOffset);
            for (int lobe = 0; lobe < lobes; lobe++) {
                float delta = angularDistance(angle, lobeAngles[lobe]);
                float influence = Math.max(0.0F, 1.0F - delta / lobeWidths[lobe]);
                noise += lobeStrengths[lobe] * influence * influence;
            }
            noise += random.nextFloat(-0.045F, 0.045F);
            float localX = (float) Math.cos(angle) * baseWidth * noise;
            float localY = (float) Math.sin(angle) * baseHeight * noise;
            // The outline point is rotated by the splash's rotation around its center.
            px[index] = cx + Math.round(localX * (float) Math.cos(splash.rotation()) - localY * (float) Math.sin(splash.rotation()));
            py[index] = cy + Math.round(localX * (float) Math.sin(splash.rotation()) + localY * (float) Math.cos(splash.rotation()));
        }
        fillPolygon(graphics, px, py, step, color);

        int droplets = 9 + random.nextInt(8);
        for (int index = 0; index < droplets; index++) {
            // Droplets scatter within ±1.2 rad of the rotation direction, mostly beyond the blob's
            // edge (0.84–1.65 of its radius).
            float angle = splash.rotation() + random.nextFloat(-1.2F, 1.2F);
            float distance = random.nextFloat(0.84F, 1.65F);
            int x = cx + Math.round((float) Math.cos(angle) * baseWidth * distance);
            int y = cy + Math.round((float) Math.sin(angle) * baseHeight * distance);
            int dropletRadius = Math.max(step * 2, Math.round(Math.min(baseWidth, baseHeight) * random.nextFloat(0.022F, 0.09F)));
            drawDroplet(graphics, x, y, dropletRadius, step, color, angle);
        }
    }

    private static float angularDistance(float a, float b) {
        float difference = a - b;
        // Wraps the difference into [0, π]. For example, 3.0 and -3.0 differ by 6, which wraps to
        // about 0.28.
        return Math.abs((float) Math.atan2(Math.sin(difference), Math.cos(difference)));
    }

    private static void fillPolygon(GuiGraphicsExtractor graphics, int[] px, int[] py, int step, int color) {
        int minY = py[0];
        int maxY = py[0];
        for (int y : py) {
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // Each edge crosses a scanline at most once, so one slot per vertex is enough.
        int[] crossings = new int[px.length];
        for (int y = minY; y <= maxY; y += step) {
            int count = 0;
            for (int index = 0; index < px.length; index++) {
                int next = (index + 1) % px.length;
                int y1 = py[index];
                int y2 = py[next];
                // The half-open test counts a shared vertex only once and skips horizontal edges,
                // so y2 - y1 is never zero below.
                if ((y1 <= y && y2 > y) || (y2 <= y && y1 > y)) {
                    float t = (y - y1) / (float) (y2 - y1);
                    crossings[count++] = px[index] + Math.round(t * (px[next] - px[index]));
                }
            }
            Arrays.sort(crossings, 0, count);
            // Sorted crossings pair up as inside spans under the even-odd rule.
            for (int index = 0; index + 1 < count; index += 2) {
                graphics.fill(crossings[index], y, crossings[index + 1], y + step, color);
            }
        }
    }

    private static void drawDroplet(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int step, int color, float angle) {
        for (int y = -radius; y <= radius; y += step) {
            // t runs from 0 at the top to 1 at the bottom, and the 0.72–1.0 factor widens the
            // lower half into a teardrop.
            float t = (y + radius) / (2.0F * radius);
            float bulge = (float) Math.sin(t * Math.PI);
            bulge *= 0.72F + 0.28F * t;
            int halfWidth = Math.round(bulge * radius);
            if (halfWidth > 0) {
                // Rows shift in proportion to y and the cosine of the angle, leaning the drop
                // along its scatter direction.
                int skew = Math.round(y * (float) Math.cos(angle) * 0.55F);
                graphics.fill(cx + skew - halfWidth, cy + y, cx + skew + halfWidth, cy + y + step, color);
            }
        }
    }

    private static void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
        }
    }

    private record InkSplash(
            float centerX,
            float centerY,
            float radius,
            float scaleX,
            float scaleY,
            float rotation,
            long seed
    ) {
    }
}
