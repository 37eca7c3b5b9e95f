/*
 * Holds the lengths of the wheel display phases in nanoseconds and turns their sum into a server
 * tick delay.
 */
package me.obrino.ruletavelkrissafio;

public final class RuletaTiming {
    public static final long OPENING_FLASH_DURATION_NANOS = 160_000_000L;
    public static final long OPENING_SCALE_DURATION_NANOS = 440_000_000L;
    public static final long INTRO_DURATION_NANOS = 600_000_000L;
    public static final long SPIN_DURATION_NANOS = 9_500_000_000L;
    public static final long RECOLOR_STEP_NANOS = 190_000_000L;
    public static final int RECOLOR_STEPS = 5;
    public static final long RESULT_HOLD_NANOS = 4_000_000_000L;
    public static final long READY_DELAY_NANOS = 2_000_000_000L;

    private RuletaTiming() {
    }

    /**
     * 600 ms intro + 9,500 ms spin + 5 × 190 ms recolor + 4,000 ms hold gives 15,050 ms.
     */
    public static long displayDurationNanos() {
        return INTRO_DURATION_NANOS + SPIN_DURATION_NANOS + RECOLOR_STEP_NANOS * RECOLOR_STEPS + RESULT_HOLD_NANOS;
    }

    public static int activationDelayTicks() {
        long totalNanos = displayDurationNanos() + READY_DELAY_NANOS;
        // Adding 2,000 ms gives 17,050 ms. Rounding up by 50 ms ticks gives exactly 341, and any
        // remainder would add one more tick so the delay never ends early.
        return (int) ((totalNanos + 50_000_000L - 1L) / 50_000_000L);
    }
}
