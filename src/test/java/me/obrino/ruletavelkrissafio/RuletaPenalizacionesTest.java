/*
 * Applies the purple penalties to one player and checks their effects and their end in the console
 * output. A penalty is started either by the /ruleta penalizacion command or through the MORADA
 * screens. Every test starts with Bob online. A penalty takes hold only after the wheel's
 * activation delay, which the tests wait out with WHEEL_DELAY or
 * RuletaTiming.activationDelayTicks(). Because penalties end on wall-clock time, tickUntil keeps
 * ticking until a line appears. The bedrock cell is checked on a normal end and after a server
 * restart, which must keep both the penalty and the blocks it replaced.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The purple penalties on one player (RuletaPenalizaciones), typed on the launcher's console. */
class RuletaPenalizacionesTest extends ConsoleTest {
    /**
     * Sent to Bob when a penalty on him runs out.
     */
    private static final String ENDED = "[to Bob] Your penalty has ended.";

    @BeforeEach
    void joinBob() {
        console.capture("join Bob");
    }

    /** Ticks until the line is printed (penalties run on wall-clock time), at most 10 seconds. */
    private List<String> tickUntil(String line) {
        // Ticks 10 at a time until the exact line has been printed or 10 real seconds have passed,
        // then asserts it. A missing line therefore fails with all the collected output.
        List<String> out = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!out.contains(line) && System.currentTimeMillis() < deadline) {
            out.addAll(console.capture("tick 10"));
        }
        assertHas(out, line);
        return out;
    }

    private double height(String name) {
        // Reads the y value from the first status line: for "[status Bob] at 0.5 64 0.5 ..." the
        // pattern captures 64.
        String status = console.capture("status " + name).get(0);
        Matcher matcher = Pattern.compile("at \\S+ (\\S+) ").matcher(status);
        assertTrue(matcher.find(), status);
        return Double.parseDouble(matcher.group(1));
    }

    /** Menu wheel -> MORADA -> the target -> the penalty. */
    private void choosePenaltyFromTheScreen(String target, String penalty) {
        Consoles.chooseColour(console, RuletaColor.MORADA);
        click(target);
        // Pages forward at most four times. Before each page turn it checks the screen dump for a
        // button ending with the penalty's label.
        for (int page = 0; page < 4 && console.capture("screen").stream().noneMatch(line -> line.endsWith("button \"" + penalty + "\"")); page++) {
            click(">");
        }
        click(penalty);
    }

    @Test
    void carcelBedrockShutsBobInAndRestoresTheCellAtItsEnd() {
        // Stone goes in one of the cell's wall places, to show that the end puts back what was
        // there rather than air.
        run("block 2 64 2 minecraft:stone");
        assertTrue(console.capture("/ruleta penalizacion Bob carcel_bedrock 2").stream()
                .anyMatch(line -> line.startsWith("[packet -> Admin] RuletaPayload[color=MORADA") && line.endsWith("targetName=Bob]")));
        // One tick before the activation delay is over, the floor is still grass: nothing is built
        // early.
        assertHas(run("tick " + (RuletaTiming.activationDelayTicks() - 1), "block 0 63 0"), "[block 0 63 0] minecraft:grass_block");
        // One more tick builds the cell: bedrock below, on the sides and above, with the space
        // inside at 1 64 1 left as air.
        List<String> cell = run("tick", "block 0 63 0", "block 2 64 2", "block -2 65 1", "block 0 67 0", "block 1 64 1");
        for (String block : List.of("0 63 0", "2 64 2", "-2 65 1", "0 67 0")) {
            assertHas(cell, "[block " + block + "] minecraft:bedrock");
        }
        assertHas(cell, "[block 1 64 1] minecraft:air");
        // A teleport away is undone on the next tick, putting Bob back at the cell's centre.
        assertTrue(run("as Bob tp 10 64 10", "tick", "status Bob").stream().anyMatch(line -> line.startsWith("[status Bob] at 0.5 64 0.5 ")));

        // After the end every block is back: grass, the stone, and air where there was air.
        tickUntil(ENDED);
        List<String> after = run("block 0 63 0", "block 2 64 2", "block -2 65 1", "block 0 67 0");
        assertHas(after, "[block 0 63 0] minecraft:grass_block");
        assertHas(after, "[block 2 64 2] minecraft:stone");
        assertHas(after, "[block -2 65 1] minecraft:air");
        assertHas(after, "[block 0 67 0] minecraft:air");
    }

    @Test
    void sinSaltarCancelsBobsJumps() {
        // Carl, free of any penalty, jumps at the same moment as Bob as a control.
        run("join Carl", "/ruleta penalizacion Bob sin_saltar 30", WHEEL_DELAY, "as Bob jump", "as Carl jump", "tick 2");
        double bob = height("Bob");
        // Two ticks after the jump, Bob is still within 0.35 of the ground at 64 while Carl is
        // over 64.5.
        assertTrue(bob < 64.35 && height("Carl") > 64.5, () -> "Bob at " + bob + ", Carl jumping freely at " + height("Carl"));
    }

    @Test
    void sinCorrerStopsBobsSprinting() {
        // needs mixin/NoSprintPenaltyMixin woven in for the refused "sprint" at the end
        assertHas(run("/ruleta penalizacion Bob sin_correr 30", "as Bob sprint"), "[sprint Bob] on");
        // Once active, the penalty stops the sprint already under way. A new sprint is refused,
        // while Admin may still sprint.
        assertTrue(run(WHEEL_DELAY, "status Bob").stream().noneMatch(line -> line.contains("sprinting")));
        assertHas(console.capture("as Bob sprint"), "[sprint Bob] off");
        assertHas(console.capture("sprint"), "[sprint Admin] on");
    }

    @Test
    void sinUsarObjetosFromTheScreenMakesBobsUsesFail() {
        // The "Manos atadas" button stands for sin_usar_objetos, which is activated with the box's
        // default of 60 seconds.
        choosePenaltyFromTheScreen("Bob", "Manos atadas");
        List<String> activation = click("ACTIVAR RETO");
        assertTrue(activation.stream().anyMatch(line -> line.startsWith("[packet <- Admin] RuletaActivationPayload[color=morada, challengeId=sin_usar_objetos, durationSeconds=60")));
        assertTrue(activation.stream().anyMatch(line -> line.startsWith("[packet -> Admin] RuletaPayload[color=MORADA") && line.endsWith("targetName=Bob]")), activation::toString);
        // Before the activation delay, Bob's uses still work.
        assertHas(console.capture("as Bob use"), "[use Bob] empty hand: nothing happens");

        String admin = console.capture("entities").stream().filter(line -> line.endsWith("player Admin")).findFirst().orElseThrow();
        // Cuts "[entity " (8 characters) off the front: "[entity 5] ... player Admin" gives "5".
        String adminId = admin.substring(8, admin.indexOf(']'));
        // After the delay every kind of use by Bob fails, while Admin, who is not targeted, is
        // unaffected.
        List<String> uses = run(WHEEL_DELAY, "as Bob use", "as Bob useblock 0 63 0", "as Bob useentity " + adminId, "use");
        assertHas(uses, "[use Bob] empty hand: callback FAIL");
        assertHas(uses, "[useblock Bob] 0 63 0: callback FAIL");
        assertHas(uses, "[useentity Bob] minecraft:player #" + adminId + ": callback FAIL");
        assertHas(uses, "[use Admin] empty hand: nothing happens");
    }

    @Test
    void theModdedClientGetsTheTimerEachSecondAndItsEnd() {
        // Admin is the target so that the timer packets go to his modded client; 2 seconds keeps
        // the test short.
        console.capture("/ruleta penalizacion Admin sin_saltar 2");
        assertHas(console.capture(WHEEL_DELAY), "[packet -> Admin] RuletaPenaltyTimerPayload[challengeId=sin_saltar, remainingSeconds=2, totalSeconds=2]");
        assertTrue(console.capture("hud").stream().anyMatch(line -> line.startsWith("[hud") && line.endsWith("] SIN SALTAR")));
        // The 2-second timer payload was captured earlier, so out holds just two: the 1-second one
        // and the end.
        List<String> out = new ArrayList<>(tickUntil("[packet -> Admin] RuletaPenaltyTimerPayload[challengeId=sin_saltar, remainingSeconds=1, totalSeconds=2]"));
        out.addAll(tickUntil("[to Admin] Your penalty has ended."));
        assertEquals(2, out.stream().filter(line -> line.contains("RuletaPenaltyTimerPayload")).count(), out::toString);
        // The end is marked by an empty challenge id with zeroes, and the HUD label disappears.
        assertHas(out, "[packet -> Admin] RuletaPenaltyTimerPayload[challengeId=, remainingSeconds=0, totalSeconds=0]");
        assertFalse(console.capture("hud").stream().anyMatch(line -> line.endsWith("] SIN SALTAR")));
    }

    @Test
    void aRestartKeepsThePenaltyAndStillRestoresTheCell() {
        // Six seconds, so the penalty is still running after the restart.
        run("block 2 64 2 minecraft:stone", "/ruleta penalizacion Bob carcel_bedrock 6", WHEEL_DELAY);
        console.stop();
        // Stop and restart replace the console; later calls in this test use the new one.
        console = Consoles.restart();
        // The block is read before Bob rejoins, so the cell stays in the world across the restart,
        // and Bob is pulled back into it.
        List<String> kept = run("block 2 64 2", "join Bob", "as Bob tp 10 64 10", "tick", "status Bob");
        assertHas(kept, "[block 2 64 2] minecraft:bedrock");
        assertTrue(kept.stream().anyMatch(line -> line.startsWith("[status Bob] at 0.5 64 0.5 ")), kept::toString);

        // Ending after the restart still restores the stone and the grass.
        tickUntil(ENDED);
        List<String> after = run("block 2 64 2", "block 0 63 0");
        assertHas(after, "[block 2 64 2] minecraft:stone");
        assertHas(after, "[block 0 63 0] minecraft:grass_block");
    }

    @Test
    void refusedPenaltiesStartNoWheel() {
        // volar and zombies_rojos are refused as unknown penalties. 601 is over the range, and 0
        // is stopped by the integer argument itself. Four commands therefore give three kinds of
        // failure.
        List<String> out = run("/ruleta penalizacion Bob volar", "/ruleta penalizacion Bob zombies_rojos 30",
                "/ruleta penalizacion Bob sin_saltar 601", "/ruleta penalizacion Bob sin_saltar 0");
        assertEquals(2, out.stream().filter(line -> line.equals("[failure Admin] Unknown penalty.")).count(), out::toString);
        assertHas(out, "[failure Admin] The duration must be between 1 and 600 seconds.");
        assertHas(out, "[failure Admin] Integer must not be less than 1, found 0");
        // No refused command starts a wheel.
        assertTrue(out.stream().noneMatch(line -> line.contains("RuletaPayload[")), out::toString);
        // one queued penalty per player
        console.capture("/ruleta penalizacion Bob sin_saltar 30");
        // A second penalty on Bob cannot be applied while his first is queued.
        assertHas(console.capture("/ruleta penalizacion Bob sin_correr 30"), "[failure Admin] The penalty could not be applied.");

        // from the screen: a duration out of range, then a target gone offline
        run("join Carl");
        choosePenaltyFromTheScreen("Carl", "Cárcel de Bedrock");
        // Typing 5 into the duration box takes it out of the 1 to 600 range. The screen shows the
        // range message and sends nothing.
        click("Duración");
        console.capture("type 5");
        List<String> tooLong = click("ACTIVAR RETO");
        assertTrue(tooLong.stream().noneMatch(line -> line.startsWith("[packet <- Admin]")), tooLong::toString);
        assertTrue(console.capture("screen").stream().anyMatch(line -> line.endsWith("] La duración debe estar entre 1 y 600 segundos.")));
        click("Duración");
        // Backspace brings the box back to 60, then Carl leaves. The activation is still sent, but
        // the server answers Invalid selection and starts no wheel.
        run("key BACKSPACE", "tick", "leave Carl");
        List<String> offline = click("ACTIVAR RETO");
        assertTrue(offline.stream().anyMatch(line -> line.startsWith("[packet <- Admin] RuletaActivationPayload[color=morada, challengeId=carcel_bedrock, durationSeconds=60")), offline::toString);
        assertHas(offline, "[to Admin] Invalid selection.");
        assertTrue(offline.stream().noneMatch(line -> line.contains("RuletaPayload[")), offline::toString);
    }
}
