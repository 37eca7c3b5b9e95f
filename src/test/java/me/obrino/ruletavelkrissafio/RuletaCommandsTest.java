/*
 * Drives the /ruleta command tree through the console as the op Admin and asserts the exact
 * feedback, failure and packet lines it prints, along with the properties file it writes. Each
 * test starts from an empty world, so counts such as the six categories or the one permanent
 * change come only from that test's own commands. The restart test reuses the run folder to check
 * what the world saves.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The /ruleta command tree, typed on the launcher's console as the op Admin. */
class RuletaCommandsTest extends ConsoleTest {

    @Test
    void retosListsTheSixCategoriesToAnOpAndRefusesOthers() {
        List<String> out = console.capture("/ruleta retos");
        assertEquals("[feedback Admin] Choose a category:", out.get(0));
        // Counts only lines naming a /ruleta retos subcommand; the header has no such text, so six
        // means one line per category.
        assertEquals(6, out.stream().filter(line -> line.contains(": /ruleta retos ")).count(), out::toString);

        console.capture("join Bob");
        // Bob joins without op, so retos is hidden from him and he gets the generic
        // unknown-command failure instead of a permission message.
        assertHas(console.capture("as Bob /ruleta retos"), "[failure Bob] Unknown or incomplete command, see below for error");
    }

    @Test
    void retosOfAColourListsItsChallenges() {
        List<String> red = console.capture("/ruleta retos roja");
        assertHas(red, "[feedback Admin] /ruleta roja zombis_te_persiguen [duración]");
        assertHas(red, "[feedback Admin] /ruleta roja ascenso_mortal");
        // Purple lists penalties that take a target player, and yellow lists mob introductions; an
        // unknown category name is answered with a failure line.
        assertHas(console.capture("/ruleta retos morada"), "[feedback Admin] /ruleta penalizacion <jugador> sin_saltar [duración]");
        assertHas(console.capture("/ruleta retos amarilla"), "[feedback Admin] /ruleta mob aleatorio");
        assertHas(console.capture("/ruleta retos marron"), "[failure Admin] Unknown category.");
    }

    @Test
    void intensidadShowsTheServerConfig() {
        assertHas(console.capture("/ruleta intensidad"), "[feedback Admin] Intensity: event interval 100 percent, damage 100 percent,"
                + " mob limit 32, default duration 60 seconds, maximum duration 600 seconds.");
    }

    @Test
    void muerteTurnsTheSpectatorRuleOffAndOnInTheConfigFile() throws IOException {
        // The default config has the rule on. Turning it off writes the flag to the server
        // properties file at once, and a second off is only reported as already off.
        assertHas(console.capture("/ruleta muerte"), "[feedback Admin] Death spectator mode is on.");
        assertHas(console.capture("/ruleta muerte desactivar"), "[feedback Admin] Death spectator mode turned off. Spectator records cleared: 0.");
        assertTrue(Files.readString(Consoles.RUN.resolve("config/ruleta_velkrissafio-server.properties")).contains("deathSpectatorEnabled=false"));
        assertHas(console.capture("/ruleta muerte desactivar"), "[feedback Admin] Death spectator mode is already off.");
        assertHas(console.capture("/ruleta muerte activar"), "[feedback Admin] Death spectator mode turned on. Players who die will spectate for 5 minutes.");
        assertTrue(Files.readString(Consoles.RUN.resolve("config/ruleta_velkrissafio-server.properties")).contains("deathSpectatorEnabled=true"));
    }

    @Test
    void aChallengeStartsAfterTheWheelAndDetenerStopsIt() {
        assertHas(console.capture("/ruleta detener"), "[failure Admin] There is no active or pending challenge to stop.");
        // The command itself only sends the wheel payload to Admin; the 30-second challenge waits
        // for the wheel.
        List<String> wheel = console.capture("/ruleta roja zombies_rojos 30");
        assertTrue(wheel.stream().anyMatch(line -> line.startsWith("[packet -> Admin] RuletaPayload[color=ROJA")), wheel::toString);
        // Through 340 ticks the red sky stays off, and the next tick starts the challenge.
        assertTrue(console.capture("tick 340").stream().noneMatch(line -> line.contains("RuletaRedSkyPayload[active=true]")));
        assertHas(console.capture("tick 1"), "[packet -> Admin] RuletaRedSkyPayload[active=true]");
        // Twenty ticks into the challenge, the timer packet still shows 30 seconds remaining.
        assertTrue(console.capture("tick 20").stream().anyMatch(line -> line.contains("RuletaTimerPayload[challengeId=zombies_rojos, remainingSeconds=30")));
        assertTrue(run("tick 100", "entities").stream().anyMatch(line -> line.contains("minecraft:zombie")));
        assertHas(console.capture("/ruleta detener"), "[feedback Admin] Temporary challenges stopped. Permanent changes stay active.");
    }

    @Test
    void aChallengeCommandRefusesWhatItCannotRun() {
        // 99999 is above the 600-second maximum that intensidad shows, and text is refused as not
        // a whole number.
        assertHas(console.capture("/ruleta roja zombies_rojos 99999"), "[failure Admin] The duration must be between 1 and 600 seconds.");
        assertHas(console.capture("/ruleta roja zombies_rojos abc"), "[failure Admin] The duration must be a whole number.");
        assertHas(console.capture("/ruleta naranja no_existe"), "[failure Admin] Unknown difficulty change. Orange needs a challenge from /ruleta retos naranja.");
        assertHas(console.capture("/ruleta roja velocidad_verde"), "[failure Admin] Challenge velocidad_verde belongs to the Green category.");
        // An id unknown to red is taken as free text and sent in the wheel payload as typed.
        // Orange needs a known id, and a known id from another colour is refused.
        List<String> freeText = console.capture("/ruleta roja un texto libre");
        assertTrue(freeText.stream().anyMatch(line -> line.startsWith("[packet -> Admin] RuletaPayload[color=ROJA, challenge=un texto libre")), freeText::toString);
        assertHas(console.capture("/ruleta penalizacion Nadie sin_saltar"), "[failure Admin] No player was found");
        assertHas(console.capture("/ruleta penalizacion Admin nada"), "[failure Admin] Unknown penalty.");
    }

    @Test
    void cambiosListsAddsRemovesAndClearsPermanentChanges() {
        // After the wheel delay, the sin_comer change is listed as comida_en_mal_estado, but
        // quitar accepts sin_comer. A second removal fails because the change is no longer active.
        assertHas(console.capture("/ruleta cambios"), "[feedback Admin] No permanent changes are active.");
        run("/ruleta naranja sin_comer", "tick 341");
        assertHas(console.capture("/ruleta cambios"), "[feedback Admin] • /ruleta cambios quitar comida_en_mal_estado");
        assertHas(console.capture("/ruleta cambios quitar sin_comer"), "[feedback Admin] Permanent change removed.");
        assertHas(console.capture("/ruleta cambios quitar sin_comer"), "[failure Admin] That permanent change is not active.");
        run("/ruleta naranja magma_mortal", "tick 341");
        // Only magma_mortal is left, so limpiar removes one change; on an empty list it fails.
        assertHas(console.capture("/ruleta cambios limpiar"), "[feedback Admin] Removed 1 permanent changes.");
        assertHas(console.capture("/ruleta cambios limpiar"), "[failure Admin] There are no permanent changes to remove.");
    }

    @Test
    void mobIntroducesEachMobOnce() {
        // Introducing a mob runs the yellow wheel, and each mob can be introduced only once.
        assertTrue(console.capture("/ruleta mob creepertinta").stream().anyMatch(line -> line.contains("RuletaPayload[color=AMARILLA")));
        assertHas(console.capture("/ruleta mob creepertinta"), "[failure Admin] That mob has already been introduced.");
        // With creepertinta taken, aleatorio picks bomba_voladora, and the payload lists both ids
        // in either order. Once both are in, aleatorio fails.
        assertTrue(console.capture("/ruleta mob aleatorio").stream().anyMatch(line -> line.contains("unlockedMobIds=[bomba_voladora, creepertinta]")
                || line.contains("unlockedMobIds=[creepertinta, bomba_voladora]")));
        assertHas(console.capture("/ruleta mob aleatorio"), "[failure Admin] Every new mob has already been introduced.");
    }

    @Test
    void penalizacionTargetsAnOnlinePlayer() {
        console.capture("join Bob");
        List<String> out = console.capture("/ruleta penalizacion Bob sin_saltar 30");
        // The wheel is sent to Admin, who ran the command, and the payload ends by naming Bob as
        // the target.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[packet -> Admin] RuletaPayload[color=MORADA") && line.endsWith("targetName=Bob]")), out::toString);
    }

    @Test
    void interfazOpensTheMenuOnlyOnAModdedClient() {
        // Admin's console client counts as modded and gets the menu packet. Bob, even as op, gets
        // a failure because his client lacks the mod.
        assertHas(console.capture("/ruleta interfaz"), "[packet -> Admin] RuletaMenuPayload[]");
        run("join Bob", "/op Bob");
        assertHas(console.capture("as Bob /ruleta interfaz"), "[failure Bob] The interface needs the mod installed on your client.");
    }

    @Test
    void permanentChangesAndIntroducedMobsSurviveARestart() {
        // Stopping and then restarting over the same run folder, without clearing it, checks that
        // the saved world keeps both the permanent change and the introduced mob.
        run("/ruleta naranja sin_comer", "/ruleta mob creepertinta", "tick 341");
        console.stop();
        console = Consoles.restart();
        assertHas(console.capture("/ruleta cambios"), "[feedback Admin] • /ruleta cambios quitar comida_en_mal_estado");
        assertHas(console.capture("/ruleta mob creepertinta"), "[failure Admin] That mob has already been introduced.");
    }
}
