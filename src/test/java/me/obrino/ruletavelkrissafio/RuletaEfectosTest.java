/*
 * Runs red challenges from the console and checks them through the entity list, player status,
 * chat and packet lines. The run override fails the test on any error line the console caught.
 * entities parses entity lines into id and position, so assertAround can check that spawns form a
 * ring around the player at (0.5, 0.5). Each test, covering mob waves, height goals, position
 * swaps, the meteor shower with its bunker, the moon event and a restart, starts from an empty
 * world.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The red (ROJA) timed challenges of RuletaEfectos, started with /ruleta roja on the launcher's console. */
class RuletaEfectosTest extends ConsoleTest {
    /**
     * Groups: numeric entity id, type, then x, y and z; whatever follows the position, such as
     * health, is ignored.
     */
    private static final Pattern ENTITY = Pattern.compile("\\[entity (\\d+)] (\\S+) at (\\S+) (\\S+) (\\S+).*");
    /**
     * Captures the bunker floor's coordinates from the start message; any of them may be negative.
     */
    private static final Pattern BUNKER = Pattern.compile(".*Reach the bunker at (-?\\d+), (-?\\d+), (-?\\d+) within.*");

    /** Runs the lines, fails on any error the console caught, and returns what they printed. */
    @Override
    List<String> run(String... lines) {
        List<String> out = Consoles.run(console, lines);
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[error]")), out::toString);
        return out;
    }

    private static boolean any(List<String> out, String part) {
        return out.stream().anyMatch(line -> line.contains(part));
    }

    /** The entities of one type as {id, x, y, z}. */
    private List<double[]> entities(String type) {
        List<double[]> found = new ArrayList<>();
        // Only lines that match ENTITY and have the requested type are kept.
        for (String line : run("entities")) {
            Matcher m = ENTITY.matcher(line);
            if (m.matches() && m.group(2).equals(type)) {
                // The id goes into slot 0 as a double so one array holds it with the position;
                // callers cast it back to int.
                found.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(3)),
                        Double.parseDouble(m.group(4)), Double.parseDouble(m.group(5))});
            }
        }
        return found;
    }

    /** Every entity of the type stands on the ground (y 64) between min and max blocks across from (0.5, 0.5). */
    private static void assertAround(List<double[]> mobs, double min, double max) {
        for (double[] mob : mobs) {
            // Horizontal distance only, measured from the centre of block 0,0 where the player
            // stands.
            double distance = Math.hypot(mob[1] - 0.5, mob[3] - 0.5);
            assertEquals(64.0, mob[2]);
            // The 0.71 margin is just over half a block's diagonal (√0.5), so a mob anywhere
            // inside a block at the ring's edge still passes.
            assertTrue(distance >= min - 0.71 && distance <= max + 0.71, () -> "at " + distance);
        }
    }

    @Test
    void redMobsSpawnAroundThePlayerUpToTheLimitAndMobHitsBleedAndBurn() {
        // On a pillar the zombies can't reach, so the player lives through the waves.
        run("block 0 80 0 minecraft:stone", "tp 0.5 81 0.5", "/ruleta roja zombies_rojos 60", "tick 341");
        List<double[]> zombies = entities("minecraft:zombie");
        // The first wave is 4 zombies, 4 to 8 blocks out. 300 ticks later the count has reached
        // the mob limit of 32 that intensidad shows, and detener removes them all.
        assertEquals(4, zombies.size());
        assertAround(zombies, 4, 8);
        run("tick 300");
        assertEquals(32, entities("minecraft:zombie").size());
        run("/ruleta detener");
        assertEquals(0, entities("minecraft:zombie").size());

        run("/ruleta roja esqueletos_rojos 60", "tick 341");
        List<double[]> skeletons = entities("minecraft:skeleton");
        // The skeletons' first wave is 3, placed 7 to 11 blocks away.
        assertEquals(3, skeletons.size());
        assertAround(skeletons, 7, 11);
        run("/ruleta detener");

        run("/ruleta roja sangrado 60", "tick 341", "/ruleta roja marca_escarlata 60", "tick 341",
                "/ruleta roja aranas_rojas 60", "tick 341");
        List<double[]> spiders = entities("minecraft:cave_spider");
        assertEquals(3, spiders.size());
        assertAround(spiders, 3, 6);
        run("hurt 1");
        // status prints the position line first and the effects line second. A hit with no
        // attacker gives no effect.
        assertEquals("[status Admin] effects: none", run("status").get(1));
        // The second argument of hurt is the attacker's entity id. A hit from a spider sets the
        // player on fire and adds bleeding and poison.
        run("tick 20", "hurt 1 " + (int) spiders.get(0)[0]);
        List<String> status = run("status");
        assertTrue(status.get(0).endsWith(", on fire"), status::toString);
        assertTrue(status.get(1).contains("ruleta_velkrissafio:sangrado (6s)") && status.get(1).contains("minecraft:poison (5s)"), status::toString);
    }

    @Test
    void creeperAQuemarropaPutsAChargedCreeperOnThePlayerThatExplodesThere() {
        run("/ruleta roja creeper_a_quemarropa 60", "tick 341");
        boolean seen = false;
        // Up to 15 rounds of 10 ticks wait for a charged creeper with 1 health on the player's own
        // spot.
        for (int i = 0; i < 15 && !seen; i++) {
            run("tick 10");
            seen = any(run("entities"), "minecraft:creeper at 0.5 64 0.5 health 1/20 charged");
        }
        assertTrue(seen);
        // The strike's fire is put out, so the creeper lives to the end of its fuse.
        assertHas(run("tick 40"), "[to Admin] Admin was blown up by Creeper");
    }

    @Test
    void heightGoalsHurtOnlyThePlayersWhoMissedThemAfterTheGraceTime() {
        // Admin stays on the ground while Bob stands on a pillar at y 251. After the delay, 6099
        // ticks is one short of 6100 ticks (305 seconds), when the grace time runs out.
        run("join Bob", "block 5 250 5 minecraft:stone", "as Bob tp 5.5 251 5.5", "/ruleta roja ascenso_mortal", "tick 341", "tick 6099");
        assertTrue(run("status").get(0).contains("health 20/20"));
        run("tick 1");
        // Only the player who missed the height loses health, 1.25 points; Bob at 251 is
        // untouched.
        assertTrue(run("status").get(0).contains("health 18.75/20"));
        assertTrue(run("status Bob").get(0).contains("at 5.5 251 5.5 in minecraft:overworld, health 20/20"));

        // Clearing two blocks gives Bob room to stand at y -1 for the descent goal.
        run("/ruleta detener", "block 5 -1 5 minecraft:air", "block 5 0 5 minecraft:air", "as Bob tp 5.5 -1 5.5",
                "/ruleta roja descenso_mortal", "tick 341", "tick 6100");
        // Natural regeneration has healed the first hit meanwhile.
        assertTrue(run("status").get(0).contains("health 18.75/20"));
        assertTrue(run("status Bob").get(0).contains("health 20/20"));
    }

    @Test
    void intercambioSwapsThePlayersEveryPeriodAndNeedsTwo() {
        run("join Bob", "as Bob tp 10 64 10", "/ruleta roja intercambio_posiciones 30", "tick 341");
        // The first swap puts Admin in Bob's place and Bob in Admin's, and 200 ticks later they
        // swap back. Once Bob leaves, no more swaps happen and Admin stays put.
        assertTrue(run("status").get(0).startsWith("[status Admin] at 10 64 10 "));
        assertTrue(run("status Bob").get(0).startsWith("[status Bob] at 0.5 64 0.5 "));
        run("tick 200");
        assertTrue(run("status").get(0).startsWith("[status Admin] at 0.5 64 0.5 "));
        run("leave Bob", "tick 200");
        assertTrue(run("status").get(0).startsWith("[status Admin] at 0.5 64 0.5 "));
    }

    @Test
    void meteorShowerBuildsTheBunkerClosesAndOpensItsGateAndLeavesShockwaves() {
        run("/ruleta roja lluvia_meteoros 5");
        List<String> start = run("tick 341");
        // The start message names the bunker floor; the gate is one block above it and five blocks
        // toward negative z.
        Matcher m = start.stream().map(BUNKER::matcher).filter(Matcher::matches).findFirst().orElseThrow();
        int x = Integer.parseInt(m.group(1));
        int y = Integer.parseInt(m.group(2));
        int z = Integer.parseInt(m.group(3));
        String gate = "block " + x + " " + (y + 1) + " " + (z - 5);
        assertHas(run("block " + x + " " + y + " " + z), "[block " + x + " " + y + " " + z + "] minecraft:polished_deepslate");
        // The floor is polished deepslate with grass still under it, and the gate opening starts
        // as air.
        assertHas(run("block " + x + " " + (y - 1) + " " + z), "[block " + x + " " + (y - 1) + " " + z + "] minecraft:grass_block");
        assertTrue(run(gate).get(0).endsWith("minecraft:air"));
        // Standing one block above the floor's centre puts Admin inside the bunker.
        run("tp " + (x + 0.5) + " " + (y + 1) + " " + (z + 0.5));

        List<String> closing = run("tick 100");
        assertTrue(any(closing, "[sound] ruleta_velkrissafio:meteor_incoming"), closing::toString);
        assertHas(closing, "[to Admin] The bunker gate is closing! Anyone left outside takes damage for 120 seconds.");
        // Within 100 ticks the incoming sound plays, the warning is sent and the gate is filled
        // with bedrock.
        assertTrue(run(gate).get(0).endsWith("minecraft:bedrock"));

        boolean impact = false;
        // Up to 16 rounds of 10 ticks wait for the first impact. It leaves one shockwave, which is
        // gone after MeteorShockwaveEntity's 32-tick lifetime.
        for (int i = 0; i < 16 && !impact; i++) {
            impact = any(run("tick 10"), "[sound] ruleta_velkrissafio:meteor_impact");
        }
        assertTrue(impact);
        assertEquals(1, entities("ruleta_velkrissafio:meteor_shockwave").size());
        run("tick 32");
        assertEquals(0, entities("ruleta_velkrissafio:meteor_shockwave").size());
        // Inside the bunker Admin takes no damage from the impacts.
        assertTrue(run("status").get(0).contains("health 20/20"));

        // 2400 ticks, the 120 seconds named in the closing message, open the gate again and turn
        // off the red sky.
        List<String> open = run("tick 2400");
        assertHas(open, "[to Admin] The bunker gate is open again. The meteor shower is over.");
        assertHas(open, "[packet -> Admin] RuletaRedSkyPayload[active=false]");
        assertTrue(run(gate).get(0).endsWith("minecraft:air"));
    }

    @Test
    void lunaTraicioneraLastsUntilThePlayerLookingAtTheMoonDies() {
        run("/ruleta roja luna_traicionera", "tick 341", "tick 20");
        // luna_traicionera has no duration, so its active event reports -1 remaining seconds.
        assertTrue(any(run("tick 20"), "ActiveEvent[challengeId=luna_traicionera, remainingSeconds=-1"));
        // Straight up, where the moon stands at midnight (day time 18000).
        run("tp 0.5 64 0.5 0 -90", "tick 16000");
        // After 16000 ticks Admin is unharmed. Within the next 2000, around midnight, looking at
        // the moon kills Admin, which empties the event list and turns the sky off.
        assertTrue(run("status").get(0).contains("health 20/20"));
        List<String> night = run("tick 2000");
        assertHas(night, "[to Admin] Admin died");
        assertHas(night, "[packet -> Admin] RuletaActiveEventsPayload[events=[]]");
        assertHas(night, "[packet -> Admin] RuletaRedSkyPayload[active=false]");
    }

    @Test
    void aRestartKeepsTheRunningEventItsBunkerThePermanentChangesAndTheBlocksToRestore() throws IOException {
        run("/ruleta naranja sin_comer", "tick 341", "/ruleta roja lluvia_meteoros 30");
        Matcher m = run("tick 341").stream().map(BUNKER::matcher).filter(Matcher::matches).findFirst().orElseThrow();
        String floor = "block " + m.group(1) + " " + m.group(2) + " " + m.group(3);
        String gate = "block " + m.group(1) + " " + (Integer.parseInt(m.group(2)) + 1) + " " + (Integer.parseInt(m.group(3)) - 5);
        // 200 ticks into the event a cobweb is placed, and then the server stops.
        run("tick 200", "block 3 64 3 minecraft:cobweb");
        console.stop();
        // A cobweb still to restore, as the saved data holds it (BlockPos.asLong(3, 64, 3)).
        Path blocks = Consoles.RUN.resolve("world/ruleta_velkrissafio/temporary_blocks.json");
        // 3L << 38 puts x = 3 in the top bits, 3L << 12 puts z = 3 in the middle bits, and y = 64
        // sits in the low 12 bits.
        Files.writeString(blocks, "[{\"dimension\": \"minecraft:overworld\", \"position\": " + ((3L << 38) | (3L << 12) | 64)
                + ", \"original_state\": \"minecraft:air\"}]");

        console = Consoles.restart();
        // 30 seconds minus 10 (the 200 ticks before the stop) minus 1 (the 20 ticks after restart)
        // leaves 19; the start message is not sent again.
        List<String> back = run("tick 20");
        assertTrue(any(back, "RuletaTimerPayload[challengeId=lluvia_meteoros, remainingSeconds=19, totalSeconds=30]"), back::toString);
        assertFalse(any(back, "A meteor shower is coming!"));
        assertTrue(run(floor).get(0).endsWith("minecraft:polished_deepslate"));
        // The saved record turns the cobweb back into its original air.
        assertTrue(run("block 3 64 3").get(0).endsWith("minecraft:air"));
        assertHas(run("/ruleta cambios"), "[feedback Admin] • /ruleta cambios quitar comida_en_mal_estado");
        // After 600 ticks of the event (200 before the stop, then 20 and 380 after), the gate has
        // closed as it would have without the restart.
        assertHas(run("tick 380"), "[to Admin] The bunker gate is closing! Anyone left outside takes damage for 120 seconds.");
        assertTrue(run(gate).get(0).endsWith("minecraft:bedrock"));
    }
}
