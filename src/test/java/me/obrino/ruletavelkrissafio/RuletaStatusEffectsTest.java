package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The sangrado effect that the red sangrado event gives on a mob's hit, seen through `status`. */
class RuletaStatusEffectsTest extends ConsoleTest {
    private static void assertHasText(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no \"" + text + "\" in " + out);
    }

    /** Starts a red challenge and runs the ticks the wheel takes before it applies. */
    private void startRed(String challenge) {
        run("/ruleta roja " + challenge, "tick 342");
    }

    /** The id of a zombie of the level, from `entities`. */
    private String zombie() {
        // orElseThrow fails the test at once when `entities` lists no zombie.
        String line = console.capture("entities").stream().filter(l -> l.contains("minecraft:zombie")).findFirst().orElseThrow();
        // Takes the id between the leading "[entity " and the first ']'.
        return line.substring("[entity ".length(), line.indexOf(']'));
    }

    @Test
    void aMobHitDuringSangradoBleedsAtItsIntervalByTheConfiguredPercent() throws IOException {
        // The properties are written while the console is stopped, so the restart reads
        // damagePercent=50.
        console.stop();
        Files.writeString(Consoles.RUN.resolve("config/ruleta_velkrissafio-server.properties"),
                "damagePercent=50\ndeathSpectatorEnabled=true\n");
        console = Consoles.restart();
        startRed("sangrado 60");
        startRed("zombies_rojos 120");
        console.capture("hurt 2 " + zombie());
        // The zombies go with the stopped events; the effect already given stays and runs out.
        console.capture("/ruleta detener");
        // 120 ticks at 20 per second show as 6s.
        assertHasText(console.capture("status"), "effects: ruleta_velkrissafio:sangrado (6s)");
        // 120 ticks, a hit of 50 / 100 = 0.5 whenever the time left is 20 past a multiple of 40.
        assertHasText(run("tick 20", "status"), "health 18/20");
        assertHasText(run("tick 1", "status"), "health 17.5/20");
        assertHasText(run("tick 40", "status"), "health 17/20");
        // Natural regeneration heals 1 meanwhile, before the next bleed.
        assertHasText(run("tick 40", "status"), "health 17.5/20");
        // With 19 ticks left, no more bleeds come before the effect ends.
        List<String> end = run("tick 40", "status");
        assertHasText(end, "health 17.5/20");
        assertHasText(end, "effects: none");
    }

    @Test
    void neitherAMobHitWithoutTheEventNorAHitWithoutAMobBleeds() {
        startRed("zombies_rojos 120");
        assertHasText(run("hurt 2 " + zombie(), "status"), "effects: none");
        console.capture("/ruleta detener");
        startRed("sangrado 60");
        // A hurt with no entity id still takes 2 health but gives no effect.
        List<String> out = run("hurt 2", "status");
        assertHasText(out, "health 18/20");
        assertHasText(out, "effects: none");
    }
}
