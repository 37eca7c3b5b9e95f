/*
 * Checks green (timed) and orange (permanent) challenges and the event timer by typing commands
 * and reading status, entity and packet lines. Green effects begin one tick after a 340-tick wait
 * and end with their duration. Orange changes stay until removed with /ruleta cambios and act on
 * blocks the player uses, stands on or breaks. Tests that need a death turn death spectator mode
 * off first, so the player can respawn and carry on.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Green (timed) and orange (permanent) challenges, and the event timer, run from the console. */
class RuletaEfectosRulesTest extends ConsoleTest {

    /**
     * Substring match, unlike the inherited assertHas, which needs a whole line.
     */
    private static void assertAny(List<String> out, String part) {
        assertTrue(out.stream().anyMatch(line -> line.contains(part)), () -> "no \"" + part + "\" in " + out);
    }

    @Test
    void aGreenEffectReachesEveryPlayerOnlyWhileItRuns() {
        console.capture("join Bob");
        console.capture("/ruleta verde bendicion_del_mar 5");
        // Through the 340 ticks before the wheel ends, neither player has the effect.
        assertNone(run("tick 340", "status", "status Bob"), "water_breathing");
        List<String> running = run("tick 1", "tick 60", "status", "status Bob");
        // The effects last only as long as the 5-second challenge has left, 2 seconds here, and
        // Bob gets the same as Admin.
        assertHas(running, "[status Admin] effects: minecraft:water_breathing (2s), minecraft:dolphins_grace (2s)");
        assertHas(running, "[status Bob] effects: minecraft:water_breathing (2s), minecraft:dolphins_grace (2s)");
        // 100 more ticks pass the end of the challenge, and the effects are gone.
        assertHas(run("tick 100", "status"), "[status Admin] effects: none");
    }

    @Test
    void greenItemRainsLandAroundThePlayer() {
        console.capture("/ruleta verde lluvia_pan 20");
        List<String> bread = run("tick 341", "tick 420", "entities", "status");
        // Bread lands around the player, and some of it is picked up into slot 0.
        assertAny(bread, "item 1 minecraft:bread");
        assertTrue(bread.stream().anyMatch(line -> line.startsWith("[status Admin] selected slot 0; inventory: 0: ")
                && line.contains("minecraft:bread")), bread::toString);

        console.capture("/ruleta verde lluvia_experiencia 3");
        assertAny(run("tick 341", "entities"), "minecraft:experience_bottle at ");
        assertAny(run("tick 100", "status"), ", game mode survival, experience ");
    }

    @Test
    void regeneracionHealsOneEvery50Ticks() {
        // Natural regeneration eats the food below 18, where it stops healing.
        assertAny(run("hurt 10", "tick 560", "status"), "health 16/20, food 16,");
        console.capture("/ruleta verde regeneracion 60");
        assertAny(run(WHEEL_DELAY, "hurt 5", "status"), "health 12/20, food 16,");
        // 200 ticks at one heal per 50 ticks adds 4, taking health from 12 to 16 while food stays
        // at 16, so the heal comes from the challenge and not from food.
        assertAny(run("tick 200", "status"), "health 16/20, food 16,");
    }

    @Test
    void theTotemGiftIsOneShot() {
        // regalo_totems is one-shot, so a duration argument is refused.
        assertHas(console.capture("/ruleta verde regalo_totems 30"), "[failure Admin] This challenge does not take a duration.");
        console.capture("/ruleta verde regalo_totems");
        assertHas(run("tick 340", "status"), "[status Admin] selected slot 0; inventory: empty");
        List<String> given = run("tick 1", "status");
        assertAny(given, "inventory: 0: 1 minecraft:totem_of_undying");
        // Once given, the gift sends no timer and leaves nothing for detener to stop.
        assertNone(given, "RuletaTimerPayload[challengeId=regalo_totems");
        assertHas(console.capture("/ruleta detener"), "[failure Admin] There is no active or pending challenge to stop.");
    }

    @Test
    void orangeRulesBiteUntilRemoved() {
        console.capture("/ruleta muerte desactivar");
        console.capture("/ruleta naranja boton_mortal");
        // When an orange change takes effect, the client gets the whole list of active changes.
        assertHas(console.capture("tick 341"), "[packet -> Admin] RuletaCambiosPayload[challengeIds=[boton_mortal]]");
        console.capture("block 1 64 0 minecraft:stone_button");
        // Under boton_mortal, using a stone button makes the use callback answer FAIL and kills
        // the player.
        assertHas(console.capture("useblock 1 64 0"), "[useblock Admin] 1 64 0: callback FAIL");
        assertAny(run("status"), "health 0/20 (dead)");
        console.capture("respawn");

        console.capture("/ruleta naranja magma_mortal");
        console.capture("tick 341");
        console.capture("block 5 63 5 minecraft:magma_block");
        assertHas(run("tp 5.5 64 5.5", "tick"), "[to Admin] Admin died");
        console.capture("respawn");

        assertHas(console.capture("/ruleta cambios quitar boton_mortal"), "[feedback Admin] Permanent change removed.");
        // With boton_mortal removed the button does nothing, yet magma_mortal still kills:
        // removing one change leaves the others active.
        assertHas(console.capture("useblock 1 64 0"), "[useblock Admin] 1 64 0: nothing happens");
        assertHas(run("tp 5.5 64 5.5", "tick"), "[to Admin] Admin died");
    }

    @Test
    void plateAndWaterRulesActOnWhereThePlayerStands() {
        console.capture("/ruleta muerte desactivar");
        console.capture("/ruleta naranja placas_mortales");
        console.capture("tick 341");
        console.capture("/ruleta naranja agua_peligrosa");
        console.capture("tick 341");
        console.capture("block 3 64 3 minecraft:stone_pressure_plate");
        assertHas(run("tp 3.5 64 3.5", "tick"), "[to Admin] Admin died");
        console.capture("respawn");

        console.capture("block 8 64 8 minecraft:water");
        // In water the player is at full health after 80 ticks and one point down 41 ticks later,
        // so the harm starts between 80 and 121 ticks in the water.
        assertAny(run("tp 8.5 64 8.5", "tick 80", "status"), "health 20/20");
        assertAny(run("tick 41", "status"), "health 19/20");
    }

    @Test
    void breakingRulesSpawnTheirMobWithNoChallengeRunning() {
        console.capture("/ruleta naranja maldicion_del_bosque");
        console.capture("tick 341");
        console.capture("block 2 64 2 minecraft:oak_leaves");
        assertNone(console.capture("break 2 64 2"), "[error]");
        // The creeper appears at the centre of the broken leaves block even though no timed
        // challenge is running.
        assertAny(console.capture("entities"), "minecraft:creeper at 2.5 64 2.5");
    }

    @Test
    void theTimerFollowsTheEventToModdedClientsAndDetenerClearsIt() {
        console.capture("join Bob");
        console.capture("/ruleta verde brillo 3");
        List<String> timer = run("tick 341", "tick 19", "tick 60");
        // The timer goes only to Admin's modded client, and Bob gets no packet. The end is sent as
        // an empty id with zero seconds.
        assertHas(timer, "[packet -> Admin] RuletaTimerPayload[challengeId=brillo, remainingSeconds=3, totalSeconds=3]");
        assertHas(timer, "[packet -> Admin] RuletaTimerPayload[challengeId=brillo, remainingSeconds=1, totalSeconds=3]");
        assertHas(timer, "[packet -> Admin] RuletaTimerPayload[challengeId=, remainingSeconds=0, totalSeconds=0]");
        assertNone(timer, "[packet -> Bob]");

        console.capture("/ruleta verde brillo 30");
        // 360 ticks after the command, the timer packet still shows all 30 seconds.
        assertAny(console.capture("tick 360"), "RuletaTimerPayload[challengeId=brillo, remainingSeconds=30");
        console.capture("/ruleta verde velocidad_verde 30");
        console.capture("tick 100");
        // detener stops both running green challenges at once and sends the empty timer; 300 ticks
        // later no brillo timer returns and the effects are gone.
        List<String> stopped = console.capture("/ruleta detener");
        assertHas(stopped, "[feedback Admin] Temporary challenges stopped. Permanent changes stay active.");
        assertHas(stopped, "[packet -> Admin] RuletaTimerPayload[challengeId=, remainingSeconds=0, totalSeconds=0]");
        List<String> after = run("tick 300", "status");
        assertNone(after, "RuletaTimerPayload[challengeId=brillo");
        assertHas(after, "[status Admin] effects: none");
        assertHas(console.capture("/ruleta detener"), "[failure Admin] There is no active or pending challenge to stop.");
    }
}
