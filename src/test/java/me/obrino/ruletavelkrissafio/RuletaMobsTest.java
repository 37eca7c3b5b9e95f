/*
 * Drives the mod's added mobs from the launcher's console and checks what the server and Admin's
 * client print. It covers where and how many ink creepers spawn, how a flying bomb grabs a player,
 * holds him and explodes unless he taps free, how the ink creeper's blast paints the HUD, and what
 * happens when a grabbed player leaves. Each test sends console lines through run, Consoles.until
 * or Consoles.paced and asserts on the returned output lines. mobs turns `entities` lines into
 * {id, x, y, z} arrays and fromSpawn measures their ground distance from Admin's spawn.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The introduced mobs (RuletaMobs): spawning, the flying bomb's grab and escape, and the ink, typed on the launcher's console. */
class RuletaMobsTest extends ConsoleTest {
    /**
     * Group 1 is the entity id, group 2 the kind after the mod's namespace, and groups 3 to 5 are
     * x, y and z. The trailing .* is needed because matches() must cover the whole line. For
     * example "[entity 12] ruleta_velkrissafio:creepertinta at 20.5 64 3.5 ..." yields id 12 at
     * (20.5, 64, 3.5).
     */
    private static final Pattern ENTITY = Pattern.compile("\\[entity (\\d+)] ruleta_velkrissafio:(\\w+) at (\\S+) (\\S+) (\\S+) .*");
    /**
     * The exact state line Admin gets at the moment of the grab: no taps yet, 10 needed, 100 ticks
     * to go.
     */
    private static final String GRABBED = "[packet -> Admin] RuletaBombaStatePayload[active=true, taps=0, requiredTaps=10, remainingTicks=100]";
    /**
     * Only a prefix: the blast's coordinates follow it, and the escape test parses them.
     */
    private static final String EXPLOSION = "[sound] minecraft:entity.generic.explode at ";

    /**
     * Matches by prefix, since the tail of such lines carries values the test does not pin down.
     */
    private static void assertAny(List<String> out, String start) {
        assertTrue(out.stream().anyMatch(line -> line.startsWith(start)), () -> "no line starting \"" + start + "\" in " + out);
    }

    /** The mod's entities of that kind the `entities` lines list, as {id, x, y, z}. */
    private static List<double[]> mobs(List<String> out, String kind) {
        List<double[]> mobs = new ArrayList<>();
        for (String line : out) {
            Matcher m = ENTITY.matcher(line);
            if (m.matches() && m.group(2).equals(kind)) {
                // The id is kept as a double so one array holds all four values; callers cast it
                // back with (int).
                mobs.add(new double[] {Integer.parseInt(m.group(1)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)), Double.parseDouble(m.group(5))});
            }
        }
        return mobs;
    }

    /** Distance on the ground from Admin's spawn (0.5, 0.5). */
    private static double fromSpawn(double[] mob) {
        // Uses x and z only, so height plays no part: a creeper at (20.5, 71, 0.5) is 20 blocks
        // away.
        return Math.hypot(mob[1] - 0.5, mob[3] - 0.5);
    }

    @Test
    void anIntroducedInkCreeperSpawnsAroundPlayersInTheDarkAndNoMoreThanThree() {
        run("join Bob");
        List<String> intro = run("/ruleta mob creepertinta");
        // The unlock packet reaches Admin only; Bob, who joined first, gets no packet at all.
        assertHas(intro, "[packet -> Admin] RuletaMobsPayload[unlockedMobIds=[creepertinta]]");
        assertNone(intro, "[packet -> Bob]");
        // Daylight: the surface is too bright.
        assertEquals(0, mobs(run("tick 2000", "entities"), "creepertinta").size());

        // Both players stand on a pillar, out of the creepers' reach, so the creepers stay where
        // they spawned and no explosion ends the night early.
        run("block 0 70 0 stone", "tp 0.5 71 0.5", "as Bob tp 0.5 71 0.5");
        // The entities are listed only after 8000 ticks of night.
        List<double[]> night = mobs(run("/time set 14000", "tick 8000", "entities"), "creepertinta");
        // Exactly three, even with two players standing there.
        assertEquals(3, night.size(), night::toString);
        for (double[] creeper : night) {
            // Each creeper must lie between 17 and 37 blocks from the pillar, measured on the
            // ground.
            assertTrue(fromSpawn(creeper) >= 17 && fromSpawn(creeper) <= 37, () -> "at " + fromSpawn(creeper));
        }
    }

    @Test
    void aFlyingBombFliesAtThePlayerGrabsHimHurtsHimTiesHisHandsAndExplodes() {
        run("/ruleta mob bomba_voladora");
        // The first bomba_voladora in the listing is the one spawned. Being 10 or more blocks away
        // shows it appeared at a distance.
        double[] spawned = mobs(Consoles.until(console, 400, "] ruleta_velkrissafio:bomba_voladora at ", "tick 10", "entities"), "bomba_voladora").getFirst();
        assertTrue(fromSpawn(spawned) >= 10, () -> "spawned at " + fromSpawn(spawned));
        // Only its goals bring it from there to within reach.
        List<String> grab = Consoles.until(console, 1000, GRABBED, "tick");
        assertHas(grab, "[sound] ruleta_velkrissafio:bomb_grab at 0 64 0");

        assertHas(run("hud"), "[hud text] A FLYING BOMB HAS GRABBED YOU!");
        // While grabbed, using an item, hitting the bomb and breaking a block are all refused.
        assertHas(run("use"), "[use Admin] empty hand: callback FAIL");
        int bomb = (int) spawned[0];
        assertHas(run("attack " + bomb), "[attack Admin] ruleta_velkrissafio:bomba_voladora #" + bomb + ": callback FAIL");
        assertHas(run("break 0 63 0"), "[break Admin] 0 63 0 minecraft:grass_block: cancelled");
        run("tick 30");
        // After 30 more ticks Admin is at the same spot with 16 of 20 health, so he is held in
        // place and hurt.
        assertAny(run("status"), "[status Admin] at 0.5 64 0.5 in minecraft:overworld, health 16/20,");

        // With no taps, the fuse runs out within 80 more ticks. The failure message and the
        // inactive state (remainingTicks 0) come with the blast.
        List<String> end = Consoles.until(console, 80, EXPLOSION, "tick");
        assertHas(end, "[to Admin] You did not throw off the flying bomb in time!");
        assertHas(end, "[packet -> Admin] RuletaBombaStatePayload[active=false, taps=0, requiredTaps=10, remainingTicks=0]");
    }

    @Test
    void tappingSpaceQuicklyThrowsTheBombOffAndItExplodesAwayFromThePlayer() {
        // Summoned on Admin, so the grab comes within 5 ticks.
        run("/summon ruleta_velkrissafio:bomba_voladora");
        Consoles.until(console, 5, GRABBED, "tick");
        // One tap, then a pause longer than 10 ticks: the count starts over.
        assertAny(Consoles.paced(console, "key SPACE", "tick 2"), "[packet -> Admin] RuletaBombaStatePayload[active=true, taps=1,");
        // An 11-tick pause before the next tap makes the count show 1 again, never 2.
        List<String> late = Consoles.paced(console, "tick 11", "key SPACE", "tick 2");
        assertAny(late, "[packet -> Admin] RuletaBombaStatePayload[active=true, taps=1,");
        assertNone(late, "taps=2,");

        List<String> taps = new ArrayList<>();
        // After the reset tap, nine taps 2 ticks apart follow. The eighth shows taps=9, and the
        // ninth reaches the 10 required, ending the grab with the knockback sound instead of a
        // taps=10 state.
        for (int i = 0; i < 9; i++) {
            taps.addAll(Consoles.paced(console, "key SPACE", "tick 2"));
        }
        // Each tap sends exactly one escape packet from the client.
        assertEquals(9, taps.stream().filter(line -> line.equals("[packet <- Admin] RuletaBombaEscapePayload[]")).count());
        assertAny(taps, "[packet -> Admin] RuletaBombaStatePayload[active=true, taps=9,");
        assertHas(taps, "[packet -> Admin] RuletaBombaStatePayload[active=false, taps=0, requiredTaps=10, remainingTicks=0]");
        assertHas(taps, "[sound] minecraft:entity.player.attack.knockback at 0 64 0");

        List<String> fuse = Consoles.until(console, 60, EXPLOSION, "tick");
        // The first explosion line gives x, y and z. x and z must lie at least 4 blocks from the
        // spawn, so the bomb was thrown off before it blew.
        String blast = fuse.stream().filter(line -> line.startsWith(EXPLOSION)).findFirst().orElseThrow();
        String[] at = blast.substring(EXPLOSION.length()).split(" ");
        assertTrue(Math.hypot(Double.parseDouble(at[0]) - 0.5, Double.parseDouble(at[2]) - 0.5) >= 4, blast);
        assertNone(fuse, "did not throw off");
        // Admin survives the blast.
        assertNone(run("status"), "(dead)");
    }

    @Test
    void anInkCreepersBlastSplashesTheHudUntilTheInkFades() {
        // Bob is the creeper's target; Admin watches from 7.5 blocks, inside the ink's 12 but out of the blast.
        run("join Bob", "/op Bob", "as Bob tp 8 64 0", "as Bob /summon ruleta_velkrissafio:creepertinta");
        // Forty ticks let the creeper explode. Admin, inside the ink's reach, gets the ink packet
        // and a full-strength fill.
        List<String> splash = Consoles.paced(console, "tick 40", "hud");
        assertAny(splash, "[packet -> Admin] RuletaInkPayload[");
        assertAny(splash, "[hud fill] #f8030609 x");

        // The last 1.5 s of the 4.5: the ink thins out.
        List<String> fading = Consoles.paced(console, "tick 65", "hud");
        // Within the next 65 ticks the client plays the bubble pop sound.
        assertHas(fading, "[client sound] minecraft:block.bubble_column.bubble_pop");
        // The fill must keep the ink's colour with a leading byte under 0xf0, below the splash's
        // f8.
        assertTrue(fading.stream().anyMatch(line -> line.matches("\\[hud fill] #[0-9a-e][0-9a-f]030609 x\\d+")), fading::toString);

        // Thirty ticks later, no fill with the ink's colour is drawn.
        assertNone(Consoles.paced(console, "tick 30", "hud"), "030609");
    }

    @Test
    void aPlayerWhoLeavesWithABombOnHimTakesTheBombAway() {
        // Admin moves 30 blocks off, so the bomb Bob summons grabs Bob, whose block the grab sound
        // marks.
        run("join Bob", "/op Bob", "tp 30 64 0", "as Bob /summon ruleta_velkrissafio:bomba_voladora");
        assertHas(run("tick"), "[sound] ruleta_velkrissafio:bomb_grab at 0 64 0");
        assertHas(run("as Bob use"), "[use Bob] empty hand: callback FAIL");

        // Once Bob leaves, no bomb is listed and no blast comes within 120 ticks, more than the
        // 100-tick fuse.
        run("leave Bob");
        assertEquals(0, mobs(run("entities"), "bomba_voladora").size());
        assertNone(run("tick 120"), EXPLOSION);
    }
}
