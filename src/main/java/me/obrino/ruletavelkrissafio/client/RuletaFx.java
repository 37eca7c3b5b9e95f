/*
 * Stateless drawing helpers for the roulette screen's effects, all painted through
 * GuiGraphicsExtractor fills and gradients. The time-driven effects take an age, a progress value
 * or a nanosecond clock and rebuild every particle from scratch on each frame. Per-particle traits
 * come from rand(index, salt), so nothing is stored between frames. Rotated effects push the pose
 * stack, rotate about the center, draw in an upright local frame and then pop, which leaves the
 * caller's transform untouched. withAlpha and mixRgb build the colors, and shockwave draws its
 * circles through ring.
 */
package me.obrino.ruletavelkrissafio.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

// Generic animation helpers. Emitter-style animations take seconds-since-start
// and produce alpha/position. Anything patchy or noisy derives a value from a
// stable per-particle id instead, so nothing flickers frame to frame.
final class RuletaFx {
    private RuletaFx() {
    }

    // Keeps the color channels and replaces the top byte.
    static int withAlpha(int rgb, double alpha) {
        // Alpha is on a 0–255 scale and is clamped, so 300.0 becomes 255 and -5.0 becomes 0.
        int a = (int) Math.round(Math.max(0.0, Math.min(255.0, alpha)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Blends each channel linearly with t clamped to [0, 1], and the result has a zero alpha byte.
     * For example, mixRgb(0xFF0000, 0x0000FF, 0.25) gives r = round(191.25) = 191 and b =
     * round(63.75) = 64.
     */
    static int mixRgb(int a, int b, double amount) {
        double t = Math.max(0.0, Math.min(1.0, amount));
        int r = (int) Math.round(((a >> 16) & 0xFF) * (1.0 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) * (1.0 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) Math.round((a & 0xFF) * (1.0 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    // Deterministic random in [0, 1) from an integer id: same id, same value.
    static double rand(int index, int salt) {
        // The int arguments widen to long before the multiply. Different salts give
        // independent-looking streams for the same index, which is why each particle trait uses
        // its own salt.
        long z = index * -7046029254386353131L + salt * -4658895280553007687L;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        z = z ^ (z >>> 31);
        // The top 53 bits of the mixed value are scaled into a double.
        return (z >>> 11) * 1.1102230246251565e-16;
    }

    // Sunburst: rays alternate long/short and are rotated by the given spin.
    static void sunburst(GuiGraphicsExtractor graphics, int cX, int cY, int inner, int outer, int rgb, double spin, double alpha) {
        // Alpha is on the 0–255 scale, so anything below one step would be invisible.
        if (alpha < 1.0 || outer <= inner) {
            return;
        }
        int rays = 14;
        Matrix3x2fStack pose = graphics.pose();
        for (int i = 0; i < rays; i++) {
            // Even rays reach the outer radius, while odd rays lose 35% of the band. For example,
            // with inner 20 and outer 60, an odd ray ends at 60 - 14 = 46.
            double len = outer - ((i % 2 == 0) ? 0.0 : (outer - inner) * 0.35);
            int halfWidth = (i % 2 == 0) ? 3 : 2;
            pose.pushMatrix();
            pose.rotateAbout((float) (spin + i * Math.PI * 2.0 / rays), cX, cY);
            // Each ray is drawn pointing straight up in the rotated frame, transparent at its tip
            // and fading in to full alpha at the inner radius.
            graphics.fillGradient(cX - halfWidth, (int) (cY - Math.round(len)), cX + halfWidth + 1, cY - inner, withAlpha(rgb, 0.0), withAlpha(rgb, alpha));
            pose.popMatrix();
        }
    }

    static void ring(GuiGraphicsExtractor graphics, int cX, int cY, int radius, int thickness, int argb) {
        if (radius < 2 || (argb >>> 24) == 0) {
            return;
        }
        // For each scanline, rows inside the hole's height get two spans (left and right of the
        // hole), and rows above or below it get one full span. With radius 10 and thickness 3,
        // inner is 7, and row 0 fills x from cX-10 to cX-7 and from cX+8 to cX+11.
        int inner = Math.max(0, radius - thickness);
        for (int y = -radius; y <= radius; y++) {
            int outerHalf = (int) Math.floor(Math.sqrt((double) radius * radius - (double) y * y));
            if (Math.abs(y) < inner) {
                int innerHalf = (int) Math.floor(Math.sqrt((double) inner * inner - (double) y * y));
                graphics.fill(cX - outerHalf, cY + y, cX - innerHalf, cY + y + 1, argb);
                graphics.fill(cX + innerHalf + 1, cY + y, cX + outerHalf + 1, cY + y + 1, argb);
            } else {
                graphics.fill(cX - outerHalf, cY + y, cX + outerHalf + 1, cY + y + 1, argb);
            }
        }
    }

    static void shockwave(GuiGraphicsExtractor graphics, int pivotX, int pivotY, int baseRadius, int maxTravel, int rgb, double progress) {
        if (progress <= 0.0 || progress >= 1.0) {
            return;
        }
        // The radius eases out cubically while alpha fades with a power curve. At progress 0.5,
        // eased is 0.875 and fade = 0.5^1.4 ≈ 0.38, so the alpha is about 57.
        double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
        int radius = baseRadius + (int) Math.round(maxTravel * eased);
        double fade = Math.pow(1.0 - progress, 1.4);
        ring(graphics, pivotX, pivotY, radius, 3, withAlpha(rgb, 150.0 * fade));
        // A thinner white echo starts 0.12 later and travels only 80% as far.
        double p2 = progress - 0.12;
        if (p2 > 0.0) {
            double e2 = 1.0 - Math.pow(1.0 - p2, 3.0);
            ring(graphics, pivotX, pivotY, baseRadius + (int) Math.round(maxTravel * 0.8 * e2), 2, withAlpha(0xFFFFFF, 85.0 * Math.pow(1.0 - p2, 1.6)));
        }
    }

    static void confetti(GuiGraphicsExtractor graphics, int cX, int topY, int[] palette, double age, int count) {
        // The 2.4-second cutoff is above the longest particle life (1.2 + 1.1 = 2.3 s), so no live
        // particle is cut off early.
        if (age < 0.0 || age > 2.4) {
            return;
        }
        for (int i = 0; i < count; i++) {
            double life = 1.2 + rand(i, 3) * 1.1;
            if (age >= life) {
                continue;
            }
            // Launch directions are centered on straight up (-π/2) and spread ±0.575π either side.
            double angle = -Math.PI / 2.0 + (rand(i, 1) - 0.5) * Math.PI * 1.15;
            double speed = 110.0 + rand(i, 2) * 210.0;
            // Velocity decays exponentially at rate 2.6, so the displacement is speed·(1 -
            // e^(-2.6t))/2.6, and the 165·t² term adds gravity.
            double drag = 1.0 - Math.exp(-2.6 * age);
            double x = cX + Math.cos(angle) * speed * drag / 2.6;
            double y = topY + Math.sin(angle) * speed * drag / 2.6 + 165.0 * age * age;
            double fade = 1.0 - Math.pow(age / life, 2.0);
            int size = 2 + (int) (rand(i, 4) * 2.99);
            // The parity of (age + offset)·9 changes every 1/9 s, swapping width and height to
            // suggest tumbling.
            boolean flip = ((int) ((age + rand(i, 5)) * 9.0) & 1) == 0;
            int w = flip ? size + 1 : size;
            int h = flip ? size : size + 1;
            int color = withAlpha(palette[i % palette.length], 255.0 * fade);
            int px = (int) Math.round(x);
            int py = (int) Math.round(y);
            graphics.fill(px, py, px + w, py + h, color);
        }
    }

    static void embers(GuiGraphicsExtractor graphics, int width, int height, long nowNanos, double strength) {
        if (strength <= 0.02) {
            return;
        }
        double seconds = nowNanos / 1_000_000_000.0;
        for (int i = 0; i < 34; i++) {
            double speed = 0.02 + rand(i, 1) * 0.035;
            // Each ember loops bottom-to-top at its own speed, with a random phase so the loops
            // don't line up.
            double travel = (seconds * speed + rand(i, 2)) % 1.0;
            double x = rand(i, 3) * width + Math.sin(seconds * (0.5 + rand(i, 4)) + rand(i, 5) * 6.28) * 14.0;
            double y = height - travel * (height + 12.0);
            // The sine bump is zero at travel 0 and at 1, so an ember is invisible at the moment
            // it wraps.
            double life = Math.pow(Math.sin(Math.PI * travel), 1.2);
            double twinkle = 0.65 + 0.35 * Math.sin(seconds * (2.0 + rand(i, 6) * 3.0) + i);
            double alpha = 150.0 * life * twinkle * strength;
            int rgb = mixRgb(0xFFD45A, 0xFF8A2A, rand(i, 7));
            int size = rand(i, 8) > 0.78 ? 2 : 1;
            int px = (int) Math.round(x);
            int py = (int) Math.round(y);
            // The wider, faint square is a glow halo drawn under the core pixel.
            graphics.fill(px - 1, py - 1, px + size + 1, py + size + 1, withAlpha(rgb, alpha * 0.22));
            graphics.fill(px, py, px + size, py + size, withAlpha(rgb, alpha));
        }
    }

    // Fills the wedge of a disc around an angle measured clockwise from straight
    // up. Each horizontal scanline is a single fill call.
    static void sectorWedge(GuiGraphicsExtractor graphics, int cX, int cY, int radius, double angleFromUp, double halfAngle, int argb) {
        if (radius < 4 || (argb >>> 24) == 0) {
            return;
        }
        // Only rows with y ≤ 0 are drawn, and wedgeHalf grows by slope per row, clipped to the
        // disc. With halfAngle π/4 (slope 1), row -5 gets half-width 5. Row 0 has half-width 0 and
        // is skipped.
        double slope = Math.tan(halfAngle);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.rotateAbout((float) angleFromUp, cX, cY);
        // With the local frame rotated (y down, x right), the pointing side is
        // y <= 0 and its boundary lines are x = ±slope * height-above-center.
        for (int y = -radius; y <= 0; y++) {
            int outerHalf = (int) Math.floor(Math.sqrt((double) radius * radius - (double) y * y));
            int wedgeHalf = Math.min(outerHalf, (int) Math.ceil(-y * slope));
            if (wedgeHalf > 0) {
                graphics.fill(cX - wedgeHalf, cY + y, cX + wedgeHalf + 1, cY + y + 1, argb);
            }
        }
        pose.popMatrix();
    }

    // Short dashes just outside the rim, rotated with the phase; each streak is
    // four fills that fade along its length.
    static void speedStreaks(GuiGraphicsExtractor graphics, int cX, int cY, int radius, double phase, double strength, int rgb) {
        if (strength < 0.05) {
            return;
        }
        // Each dash pair steps 5 px leftward, and the alpha falls from 150 to 37.5 times strength
        // across the four pieces. The ring sits 3 px above the rim and turns at half the phase.
        int count = 20;
        Matrix3x2fStack pose = graphics.pose();
        for (int i = 0; i < count; i++) {
            pose.pushMatrix();
            pose.rotateAbout((float) (phase * 0.5 + i * Math.PI * 2.0 / count), cX, cY);
            int top = cY - radius - 3;
            for (int k = 0; k < 4; k++) {
                int x0 = cX - 5 - k * 5;
                graphics.fill(x0, top, x0 + 5, top + 2, withAlpha(rgb, 150.0 * strength * (1.0 - k / 4.0)));
            }
            pose.popMatrix();
        }
    }

    // Quick glow at the rim that fades out over 0.11 seconds.
    static void tickGlow(GuiGraphicsExtractor graphics, int cX, int markerRimY, int rgb, double age) {
        if (age < 0.0 || age > 0.11) {
            return;
        }
        double fade = 1.0 - age / 0.11;
        // The glow box is 29 px wide, transparent at the top and reaching 120·fade at the bottom.
        graphics.fillGradient(cX - 14, markerRimY - 16, cX + 15, markerRimY + 4, withAlpha(rgb, 0.0), withAlpha(rgb, 120.0 * fade));
    }

    // Sparse (30 points) twinkling lights slowly orbiting the disc edge.
    static void orbitLights(GuiGraphicsExtractor graphics, int cX, int cY, int discRadius, long nowNanos, int rgb, double strength) {
        if (strength <= 0.02) {
            return;
        }
        double seconds = nowNanos / 1_000_000_000.0;
        int count = 30;
        for (int i = 0; i < count; i++) {
            // The lights orbit at 0.22 rad/s. Squaring twinkle keeps most lights dim with brief
            // peaks, giving an alpha range of 60–210 before strength.
            double angle = seconds * 0.22 + i * Math.PI * 2.0 / count;
            double twinkle = 0.5 + 0.5 * Math.sin(seconds * 3.1 + i * 1.7);
            double alpha = (60.0 + 150.0 * twinkle * twinkle) * strength;
            int px = cX + (int) Math.round(Math.cos(angle) * discRadius);
            int py = cY + (int) Math.round(Math.sin(angle) * discRadius);
            graphics.fill(px - 1, py - 1, px + 2, py + 2, withAlpha(rgb, alpha * 0.3));
            graphics.fill(px, py, px + 1, py + 1, withAlpha(0xFFFFFF, alpha));
        }
    }
}
