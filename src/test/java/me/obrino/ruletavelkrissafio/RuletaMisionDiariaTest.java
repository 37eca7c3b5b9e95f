/*
 * Checks the shared daily mission: the `/ruleta cian` command sets it, kills and broken blocks
 * advance it, reaching the goal pays a reward once, and it expires at the next 09:00 on the host
 * clock. Output is read through the `RuletaMisionDiariaPayload` lines sent to Admin's client.
 * `missions` strips them to comparable text and `expiry` pulls out the deadline. Several tests
 * stop the console and rewrite the expiry in the saved JSON, then restart it. This only works
 * because the file is edited between `console.stop()` and `Consoles.restart()`.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The shared daily mission (CIAN), played on the launcher's console as the op Admin. */
class RuletaMisionDiariaTest extends ConsoleTest {
    /**
     * Edited only while the console is stopped.
     */
    private static final Path SAVED = Consoles.RUN.resolve("world/ruleta_velkrissafio/daily_mission.json");
    /** The five missions and their goals; each goal is shown on the Mission screen as "progress / goal". */
    private static final String[][] MISSIONS = {
            {"mision_caza", "25"}, {"mision_mineria", "32"}, {"mision_madera", "128"}, {"mision_cultivo", "64"}, {"mision_animales", "20"}};
    /**
     * Matched with startsWith and counted, to prove the sound plays exactly once.
     */
    private static final String SOUND = "[sound] ruleta_velkrissafio:mission_complete";

    /** The mission packets Admin's client got, as "missionId=.., progress=.., goal=.., completed=.." (no expiry). */
    private static List<String> missions(List<String> out) {
        // Only Admin's payload lines are kept. The regex drops everything up to "Payload[", the
        // expiresAtMillis field and the closing bracket. So "...Payload[missionId=mision_caza,
        // progress=0, goal=25, completed=false, expiresAtMillis=123]" becomes
        // "missionId=mision_caza, progress=0, goal=25, completed=false".
        return out.stream().filter(line -> line.startsWith("[packet -> Admin] RuletaMisionDiariaPayload["))
                .map(line -> line.replaceAll(".*Payload\\[|, expiresAtMillis=\\d+|]$", "")).toList();
    }

    private static long expiry(List<String> out) {
        // The reduce keeps the last payload line for any recipient. orElseThrow fails the test
        // when no payload was printed.
        String line = out.stream().filter(l -> l.contains("RuletaMisionDiariaPayload[")).reduce((a, b) -> b).orElseThrow();
        return Long.parseLong(line.replaceAll(".*expiresAtMillis=(\\d+).*", "$1"));
    }

    /** The next 09:00 on the host's clock. */
    private static long nextNineOClock() {
        ZonedDateTime now = ZonedDateTime.now();
        // withHour(9) and then truncation to the hour zeroes the minutes, seconds and nanos of
        // today's 09:00.
        ZonedDateTime nine = now.withHour(9).truncatedTo(ChronoUnit.HOURS);
        // If today's 09:00 is not after now, the next one is tomorrow. At 10:15 this gives
        // tomorrow 09:00; at 08:59 it gives today.
        return (nine.isAfter(now) ? nine : nine.plusDays(1)).toInstant().toEpochMilli();
    }

    /** Sets an ore and breaks it, n times, as Admin (who == "") or as another player ("as Bob "). */
    private List<String> breakOres(String who, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The ore is placed again each round because breaking it removes it. The who prefix
            // must end with a space, as in "as Bob ".
            out.addAll(run("block 3 64 3 iron_ore", who + "break 3 64 3"));
        }
        return out;
    }

    /** Summons one entity (vanilla /summon) and kills it with four iron sword hits. */
    private List<String> summonAndKill(String type) {
        console.capture("/summon " + type);
        List<String> entities = console.capture("entities");
        // The newest entity is taken from the last line of the listing, and its numeric id is cut
        // out of "[entity N] minecraft:type ...".
        String id = entities.get(entities.size() - 1).replaceAll("\\[entity (\\d+)] minecraft:" + type + " .*", "$1");
        List<String> out = run("attack " + id, "tick 10", "attack " + id, "tick 10", "attack " + id, "tick 10", "attack " + id);
        // The assertion needs a line naming "type #id: " together with "(dead)", so the four hits
        // must have killed it.
        assertTrue(out.stream().anyMatch(line -> line.contains(type + " #" + id + ": ") && line.contains("(dead)")), out::toString);
        return out;
    }

    /** One ore, log and crop broken, then a zombie and a cow killed, until one mission counts it: its packets. */
    private List<String> progressOfTheCurrentMission() {
        // One coal ore, oak log and wheat are broken. Whichever block mission is set sends one
        // payload.
        List<String> out = missions(run("block 3 64 3 coal_ore", "break 3 64 3", "block 3 64 3 oak_log", "break 3 64 3",
                "block 3 64 3 wheat", "break 3 64 3"));
        // If no block mission counted, a zombie kill is tried, and after that a cow. This needs
        // the iron sword the callers give first.
        out = out.isEmpty() ? missions(summonAndKill("zombie")) : out;
        return out.isEmpty() ? missions(summonAndKill("cow")) : out;
    }

    /** Opens the Mission screen from the inventory's "◆" button, prints it, and closes it again. */
    private List<String> missionScreen() {
        // The printed lines are collected before the three closes run, so the screen's contents
        // are in the result.
        List<String> out = run("key E", "tick 1", "click 1", "click 2", "screen");
        run("close", "close", "close");
        assertShows(out, "RuletaMisionScreen: Misión diaria");
        return out;
    }

    private static void assertShows(List<String> screen, String text) {
        // The whole text must follow "] " at the end of a screen line, so a longer line that
        // merely contains it does not match.
        assertTrue(screen.stream().anyMatch(line -> line.startsWith("[screen") && line.endsWith("] " + text)), () -> "no " + text + " in " + screen);
    }

    @Test
    void cianSetsTheMissionForModdedClientsWithNoProgress() {
        // Bob is online only to show that no mission packet is sent to him.
        console.capture("join Bob");
        // The fresh world drew a mission at random; animales first, so that caza is a change.
        console.capture("/ruleta cian mision_animales");
        for (String[] mission : MISSIONS) {
            List<String> out = console.capture("/ruleta cian " + mission[0]);
            // Every mission starts at progress 0 with its own goal, in one payload to Admin.
            assertEquals(List.of("missionId=" + mission[0] + ", progress=0, goal=" + mission[1] + ", completed=false"), missions(out));
            assertTrue(out.stream().noneMatch(line -> line.startsWith("[packet -> Bob]")), out::toString);
        }
    }

    @Test
    void theMissionScreenShowsTheMissionTheClientGot() {
        console.capture("/ruleta cian mision_caza");
        console.capture("/ruleta cian mision_animales");
        List<String> screen = missionScreen();
        assertShows(screen, "Derrota 20 criaturas pasivas antes de que termine el día.");
        assertShows(screen, "0 / 20");
    }

    @Test
    void killsAndBrokenBlocksCountOnlyForTheirOwnMission() {
        console.capture("give iron_sword");
        // A zombie, a cow and a coal ore are counted under each kill mission. Progress 1 shows
        // that only its own kind counted.
        for (String mission : new String[] {"mision_caza", "mision_animales"}) {
            console.capture("/ruleta cian " + mission);
            List<String> out = new ArrayList<>(summonAndKill("zombie"));
            out.addAll(summonAndKill("cow"));
            out.addAll(run("block 3 64 3 coal_ore", "break 3 64 3"));
            assertEquals(List.of("missionId=" + mission + ", progress=1, goal=" + (mission.equals("mision_caza") ? 25 : 20)
                    + ", completed=false"), missions(out));
        }
        for (String[] mission : new String[][] {{"mision_mineria", "32"}, {"mision_madera", "128"}, {"mision_cultivo", "64"}}) {
            console.capture("/ruleta cian " + mission[0]);
            // Four different blocks are broken, and one payload at progress 1 shows that just one
            // of them counted.
            List<String> out = run("block 3 64 3 coal_ore", "break 3 64 3", "block 3 64 3 oak_log", "break 3 64 3",
                    "block 3 64 3 wheat", "break 3 64 3", "block 3 64 3 stone", "break 3 64 3");
            assertEquals(List.of("missionId=" + mission[0] + ", progress=1, goal=" + mission[1] + ", completed=false"), missions(out));
        }
    }

    @Test
    void theGoalGivesTheNamedRewardBoxAndTheSoundOnce() {
        console.capture("/ruleta cian mision_caza");
        // Caza is set first so that switching to mineria is a change that resets progress.
        console.capture("/ruleta cian mision_mineria");
        // 31 of the 32 ores pass without the completion sound.
        assertTrue(breakOres("", 31).stream().noneMatch(line -> line.startsWith(SOUND)));
        List<String> goal = breakOres("", 1);
        assertEquals(List.of("missionId=mision_mineria, progress=32, goal=32, completed=true"), missions(goal));
        assertEquals(1, goal.stream().filter(line -> line.startsWith(SOUND)).count(), goal::toString);
        // After completion, further ores send neither a payload nor the sound.
        List<String> after = breakOres("", 2);
        assertTrue(after.stream().noneMatch(line -> line.startsWith(SOUND) || line.contains("RuletaMisionDiariaPayload")), after::toString);
        assertHas(console.capture("status"), "[status Admin] selected slot 0; inventory: 0: 1 minecraft:shulker_box \"Daily Mission Reward\"");
    }

    @Test
    void anExpiredMissionChangesToAnotherOneDueAtTheNextNineOClock() throws IOException {
        console.capture("give iron_sword");
        // Each mission in turn is left expired in the save, with progress; the start picks another one, from 0.
        for (String[] mission : MISSIONS) {
            console.capture("/ruleta cian " + mission[0]);
            // Before the expiry is forced, one action advances the current mission by one payload.
            assertEquals(1, progressOfTheCurrentMission().size());
            console.stop();
            // An expiry of 1000 ms after the epoch is long past when the server starts again.
            Files.writeString(SAVED, Files.readString(SAVED).replaceAll("\"expires_at_millis\": \\d+", "\"expires_at_millis\": 1000"));
            console = Consoles.restart();
            run("tick 1", "give iron_sword");
            List<String> now = progressOfTheCurrentMission();
            assertEquals(1, now.size(), now::toString);
            // The new mission must have a different id and a progress of 1, counted from 0 after
            // the change.
            assertTrue(!now.get(0).startsWith("missionId=" + mission[0] + ",") && now.get(0).contains(", progress=1, "), now::toString);
        }
        // The mission left expired above was animales, so animales is a change now: it keeps the new expiry.
        assertEquals(nextNineOClock(), expiry(console.capture("/ruleta cian mision_animales")));
    }

    @Test
    void aSavedExpiryOffTheNextNineOClockIsMovedToItAndTheMissionKept() throws IOException {
        console.capture("/ruleta cian mision_caza");
        console.capture("/ruleta cian mision_madera");
        console.stop();
        // This is two days ahead in milliseconds: 2 * 24 * 3600 = 172800 seconds, times 1000L,
        // which is 172,800,000 ms as a long.
        long inTwoDays = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L;
        Files.writeString(SAVED, Files.readString(SAVED).replaceAll("\"expires_at_millis\": \\d+", "\"expires_at_millis\": " + inTwoDays));
        console = Consoles.restart();
        // Madera, with its progress of 1 from before the restart, is still the mission after the
        // expiry is moved.
        assertEquals(List.of("missionId=mision_madera, progress=1, goal=128, completed=false"),
                missions(run("block 3 64 3 oak_log", "break 3 64 3")));
        assertEquals(nextNineOClock(), expiry(console.capture("/ruleta cian mision_caza")));
    }

    @Test
    void aRestartKeepsTheMissionItsExpiryEachPlayersProgressAndWhoCompletedIt() {
        console.capture("join Bob");
        console.capture("/ruleta cian mision_caza");
        // This expiry is the one the restart must keep.
        long expiry = expiry(console.capture("/ruleta cian mision_mineria"));
        breakOres("", 31);
        // Bob completes on his own 32 ores, while Admin stays one short at 31. Bob's completion
        // plays the sound once.
        assertEquals(1, breakOres("as Bob ", 32).stream().filter(line -> line.startsWith(SOUND)).count());
        console.stop();
        console = Consoles.restart();
        List<String> admin = breakOres("", 1);
        // Admin's single ore after the restart reaches 32, so his 31 were kept.
        assertEquals(List.of("missionId=mision_mineria, progress=32, goal=32, completed=true"), missions(admin));
        assertEquals(expiry, expiry(admin));
        console.capture("join Bob");
        // Bob completed before the restart, so another ore gives him no sound.
        assertTrue(breakOres("as Bob ", 1).stream().noneMatch(line -> line.startsWith(SOUND)));
    }
}
