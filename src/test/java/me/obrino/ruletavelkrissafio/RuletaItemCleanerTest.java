package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The ground-item sweep every 6000 ticks, watched from the launcher's console. */
class RuletaItemCleanerTest extends ConsoleTest {
    private static final String WARNING = "[to Admin] Items on the ground will be removed in 10 seconds!";

    /**
     * Matches any part of a line, unlike List.contains, which needs the whole line.
     */
    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sweepWarnsThenRemovesGroundItemsButKeepsDamageableAndAllowListedOnes() {
        // Dropped after tick 100, so the items' own five-minute despawn comes after the sweep.
        // Broken blocks drop their item (grass_block, dirt: ordinary; diamond_block: allow-listed);
        // a death drops the held iron_sword (damageable).
        run("tick 100", "break 5 63 5", "block 8 64 8 minecraft:dirt", "break 8 64 8",
                "block -6 64 -6 minecraft:diamond_block", "break -6 64 -6",
                "give iron_sword", "tp 20 64 20", "kill");
        List<String> before = console.capture("entities");
        assertTrue(has(before, "item 1 minecraft:grass_block") && has(before, "item 1 minecraft:dirt"), before::toString);

        // The first server tick starts the countdown: the warning comes at tick 5801, the sweep 200 ticks later.
        assertFalse(has(console.capture("tick 5700"), "Items on the ground"));
        assertTrue(console.capture("tick 1").contains(WARNING));
        assertFalse(has(console.capture("tick 199"), "Removed"));
        // Only the grass_block and dirt count. The iron_sword is damageable and the diamond_block
        // is allow-listed.
        assertTrue(console.capture("tick 1").contains("[to Admin] Removed 2 items from the ground."));

        List<String> after = console.capture("entities");
        assertTrue(has(after, "item 1 minecraft:iron_sword") && has(after, "item 1 minecraft:diamond_block"), after::toString);
        assertFalse(has(after, "minecraft:grass_block") || has(after, "minecraft:dirt"), after::toString);
    }

    @Test
    void theCountdownStartsOverAfterEachSweep() {
        // A sweep with nothing on the ground still reports, with 0 items.
        assertTrue(console.capture("tick 6001").contains("[to Admin] Removed 0 items from the ground."));
        run("tick 10", "break 5 63 5");
        // 10 + 5790 = 5800 ticks after the sweep, the warning is due, and the next sweep comes 200
        // ticks later.
        List<String> next = console.capture("tick 5790");
        assertTrue(next.contains(WARNING) && !has(next, "Removed"), next::toString);
        assertTrue(console.capture("tick 200").contains("[to Admin] Removed 1 items from the ground."));
        assertFalse(has(console.capture("entities"), "minecraft:item"));
    }
}
