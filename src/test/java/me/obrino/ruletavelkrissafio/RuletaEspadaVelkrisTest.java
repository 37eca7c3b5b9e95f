/*
 * Drives a console where Admin and a second player, Bob, die, wait as death spectators and are
 * brought back by the Velkris sword's key ritual. Each test types commands and asserts on the
 * lines printed back. Some tests stop the console, read or rewrite the saved spectator file, and
 * restart it. The file is touched only while the console is stopped. The `console` field must then
 * be reassigned from `Consoles.restart()` so that later commands reach the new run.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Death spectators (RuletaEfectos) and the Velkris sword's ritual (RuletaEspadaVelkris), typed on the launcher's console. */
class RuletaEspadaVelkrisTest extends ConsoleTest {
    /**
     * The give command is typed right before `use` or a lethal `hurt`, so the sword is the held
     * item when the ritual is started.
     */
    private static final String SWORD = "give ruleta_velkrissafio:espada_velkris";
    /**
     * Read and rewritten only after `console.stop()`, so it holds what the server saved.
     */
    private static final Path SPECTATORS = Consoles.RUN.resolve("world/ruleta_velkrissafio/death_spectators.json");
    /**
     * Group 1 captures the millisecond digits. The same pattern both checks that a release time
     * was saved and rewrites every occurrence of it.
     */
    private static final Pattern RELEASE = Pattern.compile("\"release_at_millis\": (\\d+)");

    private String gameMode(String name) {
        String status = console.capture("status " + name).get(0);
        // The offset 10 is the length of "game mode ", so for a status line ending "game mode
        // spectator" this returns "spectator".
        return status.substring(status.indexOf("game mode ") + 10);
    }

    /** Bob dies and respawns as a waiting spectator. */
    private void bobWaits() {
        console.capture("join Bob");
        // Bob has to respawn and the world has to tick before the spectator message is printed to
        // him.
        assertHas(run("as Bob kill", "as Bob respawn", "tick"), "[to Bob] You died! You will watch as a spectator for 5 minutes.");
    }

    /**
     * Confirms the instructions, waits out the countdown and answers the ten keys the overlay shows,
     * the first {@code right} with the letter shown and the rest with another one; returns all printed.
     */
    private List<String> playRitual(int right) {
        // Output is gathered in order from these first ticks, so the ritual's result lines can be
        // asserted on the whole list.
        List<String> out = new ArrayList<>(Consoles.paced(console, "tick 2"));
        out.addAll(click("I'm ready"));
        int answered = 0;
        // A 30-second wall-clock cap ends the loop if the HUD never reaches all ten keys; the
        // missing result lines then fail the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 30_000;
        while (answered < 10 && System.currentTimeMillis() < deadline) {
            List<String> hud = console.capture("hud");
            // This finds the first "Correct: " line. If there is none, it falls back to indexing
            // the empty string, which gives -1 when the HUD has no empty line.
            int score = hud.indexOf(hud.stream().filter(line -> line.startsWith("[hud text] Correct: ")).findFirst().orElse(""));
            // The loop only ticks until the score line is there and the HUD shows the next key
            // number. This way each key is pressed once, for the step being shown.
            if (score < 0 || !hud.contains("[hud text] Key " + (answered + 1) + " of 10")) {
                out.addAll(Consoles.paced(console, "tick"));
                continue;
            }
            // The letter to press is the first character after the "[hud text] " prefix, on the
            // line just below the score.
            char letter = hud.get(score + 1).charAt("[hud text] ".length());
            // A wrong answer is the next letter, wrapping round: 'C' gives 'D', and 'Z' gives (25
            // + 1) % 26 = 0, which is 'A'.
            char pressed = answered < right ? letter : (char) ('A' + (letter - 'A' + 1) % 26);
            // Two ticks follow each key before the HUD is read again, so the answer is handled
            // before the next step is looked for.
            out.addAll(Consoles.paced(console, "key " + pressed, "tick", "tick"));
            answered++;
        }
        // The trailing ticks let the success or failure messages arrive before the output is
        // returned.
        out.addAll(Consoles.paced(console, "tick 2"));
        return out;
    }

    @Test
    void aDeadPlayerSpectatesWithATimerWatchesOthersAndReturnsWhenTheTimeIsUp() throws IOException {
        // Bob is online so that the follow screen opened with O has someone to list.
        console.capture("join Bob");
        assertHas(console.capture("/ruleta muerte"), "[feedback Admin] Death spectator mode is on.");
        List<String> death = run("kill", "tick 2");
        assertHas(death, "[to Admin] You died! You will watch as a spectator for 5 minutes.");
        assertHas(death, "[packet -> Admin] RuletaDeathSpectatorPayload[active=true, remainingSeconds=300]");
        assertEquals("spectator", gameMode("Admin"));
        assertHas(console.capture("hud"), "[hud text] Reapareces en 05:00");
        assertHas(run("key O", "tick", "screen"), "[screen 1] button \"Follow Bob\"");
        run("close");

        // The minute is read on the host clock: the saved release times are moved to the past instead.
        assertHas(run("as Bob kill", "as Bob respawn", "leave Bob"), "[to Bob] You died! You will watch as a spectator for 5 minutes.");
        // The server must be stopped before the spectator file is read, so its records are on
        // disk.
        console.stop();
        String saved = Files.readString(SPECTATORS);
        assertTrue(RELEASE.matcher(saved).find(), saved);
        // Every saved release time becomes 1000 ms after the epoch. Both Admin and the offline Bob
        // are then overdue when the server starts again.
        Files.writeString(SPECTATORS, RELEASE.matcher(saved).replaceAll("\"release_at_millis\": 1000"));
        console = Consoles.restart();
        run("tick 2");
        // Admin is released within the first ticks after the restart. Bob is released only when he
        // joins again.
        assertEquals("survival", gameMode("Admin"));
        assertHas(run("join Bob", "tick"), "[to Bob] Your spectator time is over. You are back in the game.");
        assertEquals("survival", gameMode("Bob"));

        run("kill", "tick 2");
        // Turning the mode off while Admin is still a spectator returns him to the game and clears
        // his one record.
        List<String> off = console.capture("/ruleta muerte desactivar");
        assertHas(off, "[to Admin] Your spectator time is over. You are back in the game.");
        assertHas(off, "[feedback Admin] Death spectator mode turned off. Spectator records cleared: 1.");
        assertEquals("survival", gameMode("Admin"));
    }

    @Test
    void theDurationScreenSetsTheMinutesForEveryModdedClientAndRefusesOutOfRange() {
        console.capture("join Bob");
        // Admin is dead first, so saving the duration can be seen to reset his running timer.
        run("kill", "tick 2");
        Consoles.paced(console, "/ruleta interfaz", "tick 20");
        click("ESPECTADOR");
        Consoles.paced(console, "tick 20");
        // The first field is focused and its character is deleted before a new value is typed.
        run("click 1", "key BACKSPACE");
        assertHas(console.capture("type 0"), "[type] \"0\" -> \"0\"");
        List<String> refused = click("GUARDAR");
        // An out-of-range value sends no packet at all; the screen only shows the range message.
        assertTrue(refused.stream().noneMatch(line -> line.startsWith("[packet")), refused::toString);
        assertHas(console.capture("screen"), "[screen text] El tiempo debe estar entre 1 y 1440 minutos.");

        run("click 1", "key BACKSPACE", "type 1");
        List<String> saved = click("GUARDAR");
        assertHas(saved, "[packet <- Admin] RuletaDeathSpectatorDurationPayload[minutes=1]");
        assertHas(saved, "[to Admin] Death spectator duration set to 1 minutes.");
        // Saving 1 minute restarts Admin's current wait at 60 seconds.
        assertHas(saved, "[packet -> Admin] RuletaDeathSpectatorPayload[active=true, remainingSeconds=60]");
        assertHas(saved, "[packet -> Admin] RuletaServerConfigPayload[defaultDurationSeconds=60, maxDurationSeconds=600, deathSpectatorDurationMinutes=1]");
        // Bob is sent none of the packets that the save triggered.
        assertTrue(saved.stream().noneMatch(line -> line.startsWith("[packet -> Bob]")), saved::toString);
        // Deaths after the change use the new duration.
        assertHas(run("as Bob kill", "as Bob respawn"), "[to Bob] You died! You will watch as a spectator for 1 minutes.");
    }

    @Test
    void sevenRightKeysReviveBobAndUseTheSwordUp() {
        bobWaits();
        List<String> targets = run(SWORD, "use", "screen");
        assertHas(targets, "[client screen] RuletaRitualTargetsScreen: Revival Ritual");
        assertHas(targets, "[screen 1] button \"Revive Bob\"");
        assertHas(click("Revive Bob"), "[client screen] RuletaRitualInstructionsScreen: Revival Ritual");
        List<String> ritual = playRitual(7);
        assertHas(ritual, "[client sound] ruleta_velkrissafio:ritual_start");
        assertHas(ritual, "[to Bob] You have been revived!");
        assertHas(ritual, "[to Admin] You revived Bob!");
        assertEquals("survival", gameMode("Bob"));
        // The sword is gone from slot 0 after a successful revival.
        assertHas(console.capture("status"), "[status Admin] selected slot 0; inventory: empty");
    }

    @Test
    void sixRightKeysFailTheRitualAndBobKeepsWaiting() {
        bobWaits();
        run(SWORD, "use");
        click("Revive Bob");
        // Six right keys fall short of the seven the message names, so Bob stays a spectator.
        assertHas(playRitual(6), "[to Admin] The ritual failed: 6 correct keys out of the 7 needed.");
        assertEquals("spectator", gameMode("Bob"));
    }

    @Test
    void theSwordRefusesWithTheRuleOffWithNoOneWaitingAndInASpectatorsHand() {
        // The order matters here: the first use is made while Admin is dead. Turning the mode off
        // also returns him to the game, so the last two uses are made while he is alive.
        run("kill", "tick 2", SWORD);
        assertHas(console.capture("use"), "[to Admin] Only living players can perform the ritual.");
        run("/ruleta muerte desactivar");
        assertHas(console.capture("use"), "[to Admin] The ritual is unavailable while death spectator mode is off.");
        run("/ruleta muerte activar");
        assertHas(console.capture("use"), "[to Admin] No fallen players are waiting to be revived.");
    }

    @Test
    void aLethalHitWithTheSwordStartsTheSelfRitualAndSuccessRevives() {
        // A lethal hit while holding the sword opens the instructions straight away, and Admin
        // waits as a spectator during the ritual.
        List<String> hit = run(SWORD, "hurt 100");
        assertHas(hit, "[client screen] RuletaRitualInstructionsScreen: Revival Ritual");
        assertEquals("spectator", gameMode("Admin"));
        List<String> ritual = playRitual(10);
        assertHas(ritual, "[to Admin] You revived yourself!");
        assertEquals("survival", gameMode("Admin"));
    }

    @Test
    void aFailedSelfRitualLeavesADeathSpectator() {
        run(SWORD, "hurt 100");
        // With no right keys, the self ritual fails into the ordinary death-spectator wait.
        List<String> ritual = playRitual(0);
        assertHas(ritual, "[to Admin] Your revival ritual failed.");
        assertHas(ritual, "[to Admin] You died! You will watch as a spectator for 5 minutes.");
        assertEquals("spectator", gameMode("Admin"));
    }

    @Test
    void aRestartKeepsWaitingSpectatorsWithTheirReleaseTime() throws IOException {
        bobWaits();
        console.stop();
        // The release time Bob got before the restart is captured here, to compare with the one
        // saved after it.
        Matcher before = RELEASE.matcher(Files.readString(SPECTATORS));
        assertTrue(before.find());
        console = Consoles.restart();
        run("join Bob", "tick 2");
        assertEquals("spectator", gameMode("Bob"));
        assertHas(run(SWORD, "use", "screen"), "[screen 1] button \"Revive Bob\"");
        console.stop();
        Matcher after = RELEASE.matcher(Files.readString(SPECTATORS));
        assertTrue(after.find());
        // The restart, Bob's rejoin and opening the sword's target list leave the saved release
        // time unchanged.
        assertEquals(before.group(1), after.group(1));
        console = Consoles.restart();
    }
}
