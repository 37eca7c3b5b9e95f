/*
 * Tests the menu's random events: an immediate draw, a draw scheduled once or every N minutes, the
 * stop button, and the delay limit. It also checks how pending draws and the draw history survive
 * a restart. The helpers drive the menu screens by clicks and ticks, and challenge maps each wheel
 * packet line back to the RuletaDesafio it announces. The saved scheduled_events.json file is read
 * after a stop, and written before a restart to set up the history.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Random draws from the menu: at once, scheduled once or repeating, stopped, and across a restart. */
class RuletaRandomEventsTest extends ConsoleTest {
    /**
     * Where the server keeps pending draws and the random_history list of challenges already
     * drawn.
     */
    private static final Path SAVED = Consoles.RUN.resolve("world/ruleta_velkrissafio/scheduled_events.json");
    private static final String WHEEL = "[packet -> Admin] RuletaPayload[";

    private static List<String> wheels(List<String> out) {
        // Keeps only the wheel packets sent to Admin.
        return out.stream().filter(line -> line.startsWith(WHEEL)).toList();
    }

    /** The challenge a wheel line announces. */
    private static RuletaDesafio challenge(String wheel) {
        // Rebuilds the full wheel line for each available challenge from its colour and
        // description with an empty target. It fails with the line itself if none matches exactly.
        return Arrays.stream(RuletaDesafio.values()).filter(RuletaDesafio::isAvailable)
                .filter(c -> wheel.equals(WHEEL + "color=" + c.color() + ", challenge=" + c.notificationDescription() + ", targetName=]"))
                .findFirst().orElseThrow(() -> new AssertionError(wheel));
    }

    /** Opens the menu and waits out its entrance animation (16 ticks in all with the click's wait). */
    private void menu() {
        Consoles.paced(console, "/ruleta interfaz", "tick 10");
    }

    /** The menu's random-event button; the payload leaves after the exit animation. */
    private List<String> drawNow() {
        menu();
        List<String> out = new ArrayList<>(click("EVENTO ALEATORIO"));
        out.addAll(Consoles.paced(console, "tick 6"));
        return out;
    }

    /** Menu -> PROGRAMAR -> the delay and mode -> PROGRAMAR (22 ticks). */
    private List<String> schedule(String minutes, boolean repeat) {
        menu();
        click("PROGRAMAR");
        // Waits out the Programar screen's fade before clicking its widgets.
        Consoles.paced(console, "tick 6");
        if (repeat) {
            // Clicking the mode button switches from once to repeating.
            click("MODO: UNA VEZ");
        }
        click("Minutos");
        // One backspace clears the box's default of 1 before the minutes are typed.
        run("key BACKSPACE", "type " + minutes);
        return click("PROGRAMAR");
    }

    @Test
    void theRandomEventButtonStartsADrawnChallengeOnTheModdedClients() {
        run("join Bob");
        List<String> out = new ArrayList<>(drawNow());
        assertHas(out, "[packet <- Admin] RuletaRandomEventPayload[delayMinutes=0, repeat=false]");
        assertEquals(1, wheels(out).size(), out::toString);
        // The wheel goes to Admin only; Bob gets no wheel packet.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[packet -> Bob] RuletaPayload")), out::toString);
        RuletaDesafio drawn = challenge(wheels(out).get(0));
        out.addAll(run("tick " + (RuletaTiming.activationDelayTicks() + 5), "status"));
        String all = String.join("\n", out);
        // Challenges show they started in different ways, so any one of these signs is accepted: a
        // payload with the id, a line naming the id, a totem for one-shot rewards, or the red sky
        // for height challenges.
        assertTrue(all.contains("challengeId=" + drawn.id() + ",") || all.contains("[" + drawn.id() + "]")
                || drawn.isOneShotReward() && all.contains("minecraft:totem_of_undying")
                || drawn.isHeightChallenge() && all.contains("RuletaRedSkyPayload[active=true]"), () -> drawn + " did not start: " + out);
    }

    @Test
    void scheduledOnceDrawsOnceAfterTheDelay() {
        List<String> out = schedule("1", false);
        assertHas(out, "[packet <- Admin] RuletaRandomEventPayload[delayMinutes=1, repeat=false]");
        assertHas(out, "[to Admin] A random challenge will be drawn in 1 minutes.");
        // One minute is 1200 ticks. Nothing is drawn at 1199, one draw comes at the 1200th tick,
        // and none follows, since the draw was set for once.
        assertEquals(0, wheels(run("tick 1199")).size());
        assertEquals(1, wheels(run("tick 1")).size());
        assertEquals(0, wheels(run("tick 2400")).size());
    }

    @Test
    void scheduledRepeatingDrawsEachMinuteUntilTheStopButton() {
        List<String> out = schedule("1", true);
        assertHas(out, "[packet -> Admin] RuletaAutoScheduleStatusPayload[active=true]");
        assertHas(out, "[to Admin] A random challenge will be drawn every 1 minutes.");
        // Repeating every minute, 2400 ticks give two draws.
        assertEquals(2, wheels(run("tick 2400")).size());

        menu();
        List<String> stopped = click("DETENER AUTO");
        assertHas(stopped, "[packet -> Admin] RuletaAutoScheduleStatusPayload[active=false]");
        assertHas(stopped, "[to Admin] Automatic random events stopped. One-time scheduled draws are still pending.");
        // A second press before the menu drops the button.
        assertHas(click("DETENER AUTO"), "[to Admin] There are no automatic random events to stop.");
        assertEquals(0, wheels(run("tick 2400")).size());
        // After the stop, nothing is drawn in 2400 ticks and the screen no longer lists the stop
        // button.
        assertFalse(run("screen").stream().anyMatch(line -> line.contains("DETENER AUTO")));
    }

    @Test
    void theScreenRefusesADelayOverAWeekAndTheServerTakesAWeek() {
        // 10081 minutes is one more than the week's 10080, so the screen sends no packet and shows
        // the range.
        List<String> out = schedule("10081", false);
        assertFalse(out.stream().anyMatch(line -> line.contains("RuletaRandomEventPayload")), out::toString);
        assertHas(run("screen"), "[screen text] El tiempo debe estar entre 1 y 10080 minutos.");
        assertHas(schedule("10080", false), "[to Admin] A random challenge will be drawn in 10080 minutes.");
    }

    @Test
    void aRestartKeepsThePendingDrawWithItsRemainingTicksAndTheDrawnHistory() throws IOException {
        schedule("1", false);
        RuletaDesafio first = challenge(wheels(drawNow()).get(0));
        run("tick 584"); // 16 + 584: 600 of the 1200 ticks are left
        console.stop();
        console = Consoles.restart();
        // Just under the 600 remaining ticks there is no draw; 20 more cross it. So the remainder
        // was saved, not the full minute.
        assertEquals(0, wheels(run("tick 590")).size());
        RuletaDesafio second = challenge(wheels(run("tick 20")).get(0));
        // Stopping writes the file, and both the immediate and the scheduled draw are in the
        // history.
        console.stop();
        String saved = Files.readString(SAVED);
        assertTrue(saved.contains("\"" + first.id() + "\"") && saved.contains("\"" + second.id() + "\""), saved);
        // Leaves a fresh console running for whatever follows.
        console = Consoles.restart();
    }

    @Test
    void theDrawAvoidsWhatTheCycleDrewUntilAllCameUp() throws IOException {
        console.stop();
        // The history lists every challenge but BRILLO, unavailable ones included. It is written
        // while the server is stopped so the restart loads it.
        Files.createDirectories(SAVED.getParent());
        Files.writeString(SAVED, Arrays.stream(RuletaDesafio.values()).filter(c -> c != RuletaDesafio.BRILLO)
                .map(c -> "\"" + c.id() + "\"").collect(Collectors.joining(", ", "{\"random_history\": [", "]}")));
        console = Consoles.restart();
        // With only BRILLO left in the cycle, the draw must give it.
        assertEquals(List.of(RuletaDesafio.BRILLO), wheels(drawNow()).stream().map(RuletaRandomEventsTest::challenge).toList());
        // Every challenge has come up: a new cycle starts.
        assertEquals(1, wheels(drawNow()).size());
    }
}
