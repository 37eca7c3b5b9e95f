/*
 * Exercises behaviour the mod adds through mixins, each seen in console lines from the server, the
 * client, the HUD or the screens. The behaviours covered are jump cancelling while a flying bomb
 * is held, the sprint block, totem and death messages, ink from a creepertinta, the buttonless
 * death screen, key capture during the ritual, sky tint, hidden hearts and paused natural healing.
 * Each test triggers its effect with commands and then checks for lines that must be there or must
 * be absent.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod's mixins (mixin/ and client/mixin/), woven into the stand-in, typed on the launcher's console. */
class RuletaMixinsTest extends ConsoleTest {

    private static void assertAny(List<String> out, String start) {
        // The failure message joins the whole output lazily, only when the assertion fails.
        assertTrue(out.stream().anyMatch(line -> line.startsWith(start)), () -> "no line starting \"" + start + "\" in " + out);
    }

    @Test
    void aFlyingBombHoldingAdminCancelsHisJumps() {
        assertHas(run("/summon ruleta_velkrissafio:bomba_voladora"), "[feedback Admin] Summoned new Flying Bomb");
        // The frames drawn meanwhile pose Admin's arms round the bomb (BombaPlayerModelMixin): nothing to see, nothing fails.
        assertNone(Consoles.until(console, 100, "[packet -> Admin] RuletaBombaStatePayload[active=true", "tick"), "error]");
        // With the bomb holding Admin, a server jump moves him by nothing.
        assertHas(console.capture("jump"), "[jump Admin] motion 0 0 0");
        assertHas(run("key SPACE", "tick"), "[client jump Admin] cancelled");
    }

    @Test
    void sinCorrerBlocksAdminsSprintKey() {
        // Sin_correr is given to Admin for 30 through the penalty command.
        run("/ruleta penalizacion Admin sin_correr 30", WHEEL_DELAY);
        assertHas(run("key CONTROL", "tick"), "[client sprint Admin] blocked");
    }

    @Test
    void aTotemSavingAdminIsToldToEveryone() {
        List<String> lethal = run("join Bob", "give minecraft:totem_of_undying", "hurt 30");
        // The totem message goes to every player, Bob included.
        assertHas(lethal, "[to Admin] Admin was saved by Totem Of Undying!");
        assertHas(lethal, "[to Bob] Admin was saved by Totem Of Undying!");
        // With the totem in hand, a 30-point hit leaves 1 health instead of killing.
        assertHas(lethal, "[hurt Admin] took 30, health 1/20");
    }

    @Test
    void aDeathComesRedAndItsAnimationGoesOnlyToTheModdedClient() {
        List<String> death = run("join Bob", "as Bob kill");
        assertHas(death, "[to Bob] Bob was killed");
        // The payload must carry the vanilla death translation for Bob, styled red, to Admin's
        // client.
        assertTrue(death.stream().anyMatch(line -> line.startsWith("[packet -> Admin] RuletaDeathAnimationPayload[deathMessage=MutableComponent{translation{key='death.attack.genericKill', args=[MutableComponent{PlainTextContents[text=Bob]")
                && line.endsWith("style=Style{color=red, bold=null, italic=null, underlined=null, strikethrough=null, obfuscated=null}, siblings=[]}]")), death::toString);
        assertNone(death, "[packet -> Bob] RuletaDeathAnimationPayload");
        assertHas(console.capture("hud"), "[hud text] Bob was killed");
    }

    @Test
    void aCreepertintaInksTheModdedClientsNearItBeforeExploding() {
        // Bob is made op so that he can summon at x = 30, which is far from Admin at the origin.
        run("join Bob", "/op Bob", "as Bob tp 30 64 0", "as Bob /summon ruleta_velkrissafio:creepertinta");
        // Admin is 30 blocks from this one's blast: past the ink's 12.
        assertNone(Consoles.until(console, 200, "[sound] minecraft:entity.generic.explode", "tick"), "RuletaInkPayload");

        run("as Bob respawn", "/summon ruleta_velkrissafio:creepertinta");
        List<String> out = Consoles.until(console, 200, "[sound] minecraft:entity.generic.explode", "tick");
        // The ink packet must come before the explosion sound at Admin's own position, so the
        // inking happens ahead of the blast.
        int ink = out.indexOf("[packet -> Admin] RuletaInkPayload[coverageIncrease=0.82, durationMillis=4500]");
        assertTrue(ink >= 0 && ink < out.indexOf("[sound] minecraft:entity.generic.explode at 0.5 64.0 0.5"), out::toString);
        assertHas(out, "[client sound] minecraft:entity.splash_potion.break");
    }

    @Test
    void theDeathScreenHasNoButtonsAndRespawnsAtOnce() {
        assertHas(console.capture("kill"), "[client screen] DeathScreen: You Died!");
        // The screen listing must show no button at all.
        List<String> screen = console.capture("screen");
        assertHas(screen, "[screen] DeathScreen: You Died!");
        assertNone(screen, "button");
        // The tick right after the death respawns Admin and closes the screen, with no click
        // needed.
        List<String> tick = console.capture("tick");
        assertAny(tick, "[client respawn Admin] at ");
        assertHas(tick, "[client screen] closed");
    }

    @Test
    void duringTheRitualKeysGoToTheRitualAndNotToTheGame() {
        run("join Bob", "as Bob kill", "as Bob respawn", "give ruleta_velkrissafio:espada_velkris", "use");
        Consoles.paced(console, "tick 20");
        click("Revive Bob");
        Consoles.paced(console, "tick 20");
        click("I'm ready");
        // The first letter comes after a 3 s countdown.
        assertAny(Consoles.paced(console, "tick 62"), "[packet -> Admin] RuletaRitualStepPayload[active=true, success=false, targetName=Bob, step=1,");
        // E would open the inventory in play. Here it is sent as the ritual's answer and no screen
        // opens.
        List<String> out = run("key E", "tick", "screen");
        assertAny(out, "[packet <- Admin] RuletaRitualActionPayload[step=1, key=");
        assertNone(out, "InventoryScreen");
        assertHas(out, "[screen] none");
    }

    @Test
    void aRedEventTintsTheCloudsAndTheFog() {
        // No sky tint is drawn before the red event starts.
        assertNone(console.capture("hud"), "[hud sky]");
        run("/ruleta roja vida_desconocida 60", WHEEL_DELAY);
        List<String> hud = Consoles.paced(console, "tick 20", "hud");
        assertAny(hud, "[hud sky] clouds #");
        assertAny(hud, "[hud sky] fog #");
    }

    @Test
    void vidaDesconocidaShowsAQuestionMarkInPlaceOfTheHearts() {
        // Full health of 20 shows as ten hearts, two points each.
        assertHas(console.capture("hud"), "[hud text] ♥♥♥♥♥♥♥♥♥♥");
        run("/ruleta roja vida_desconocida 60", WHEEL_DELAY, "tick 20");
        List<String> hud = console.capture("hud");
        assertHas(hud, "[hud text] ?");
        assertNone(hud, "♥");
        assertHas(run("/ruleta detener", "hud"), "[hud text] ♥♥♥♥♥♥♥♥♥♥");
    }

    @Test
    void uhcStopsTheNaturalHealOnlyWhileItRuns() {
        // A 5-point hit takes 20 to 15, and 80 ticks on full food heal one point back, to 16.
        assertAny(run("hurt 5", "tick 80", "status"), "[status Admin] at 0.5 64 0.5 in minecraft:overworld, health 16/20, food 20,");
        run("/ruleta roja uhc 60", WHEEL_DELAY);
        assertAny(run("hurt 5", "tick 200", "status"), "[status Admin] at 0.5 64 0.5 in minecraft:overworld, health 15/20, food 18,");
        // Once the event is stopped, natural healing gains a point again within 80 ticks.
        assertAny(run("/ruleta detener", "tick 80", "status"), "[status Admin] at 0.5 64 0.5 in minecraft:overworld, health 16/20");
    }
}
