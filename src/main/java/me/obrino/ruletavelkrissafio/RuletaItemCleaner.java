/*
 * Deletes dropped items from every level of a running server on a fixed countdown and warns
 * players shortly before each sweep. Each server has its own countdown in a weak map, which drops
 * by one at the end of every server tick. When 200 ticks remain, a warning is broadcast. At zero,
 * removeGroundItems discards every unprotected item entity and broadcasts how many it removed, and
 * the countdown starts over. Items with durability, and items on a fixed list, are never swept.
 * register wires the tick and server-stop hooks.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RuletaItemCleaner {
    /**
     * 20 ticks per second × 5 × 60 = 6000 ticks, which is five minutes at the normal tick rate.
     */
    private static final int CLEANUP_INTERVAL_TICKS = 20 * 5 * 60;
    /**
     * 200 ticks, or ten seconds at 20 ticks per second, before the sweep.
     */
    private static final int WARNING_TICKS = 200;
    private static final Set<Item> PROTECTED_ITEMS = Set.of(
            Items.COAL,
            Items.CHARCOAL,
            Items.COAL_ORE,
            Items.DEEPSLATE_COAL_ORE,
            Items.RAW_IRON,
            Items.RAW_GOLD,
            Items.RAW_COPPER,
            Items.RAW_IRON_BLOCK,
            Items.RAW_GOLD_BLOCK,
            Items.RAW_COPPER_BLOCK,
            Items.IRON_INGOT,
            Items.GOLD_INGOT,
            Items.COPPER_INGOT,
            Items.IRON_NUGGET,
            Items.GOLD_NUGGET,
            Items.COPPER_NUGGET,
            Items.IRON_ORE,
            Items.DEEPSLATE_IRON_ORE,
            Items.GOLD_ORE,
            Items.DEEPSLATE_GOLD_ORE,
            Items.COPPER_ORE,
            Items.DEEPSLATE_COPPER_ORE,
            Items.DIAMOND,
            Items.DIAMOND_ORE,
            Items.DEEPSLATE_DIAMOND_ORE,
            Items.DIAMOND_BLOCK,
            Items.EMERALD,
            Items.EMERALD_ORE,
            Items.DEEPSLATE_EMERALD_ORE,
            Items.EMERALD_BLOCK,
            Items.LAPIS_LAZULI,
            Items.LAPIS_ORE,
            Items.DEEPSLATE_LAPIS_ORE,
            Items.LAPIS_BLOCK,
            Items.REDSTONE,
            Items.REDSTONE_ORE,
            Items.DEEPSLATE_REDSTONE_ORE,
            Items.REDSTONE_BLOCK,
            Items.AMETHYST_SHARD,
            Items.QUARTZ,
            Items.NETHER_QUARTZ_ORE,
            Items.NETHER_GOLD_ORE,
            Items.ANCIENT_DEBRIS,
            Items.NETHERITE_SCRAP,
            Items.NETHERITE_INGOT,
            Items.NETHER_STAR,
            Items.TOTEM_OF_UNDYING,
            Items.ELYTRA,
            Items.TRIDENT,
            Items.MACE,
            Items.HEART_OF_THE_SEA,
            Items.ECHO_SHARD
    );
    /**
     * Keyed by server instance, so each server that runs in the same process keeps its own
     * countdown.
     */
    private static final Map<MinecraftServer, Integer> TICKS_UNTIL_CLEANUP = new WeakHashMap<>();

    private RuletaItemCleaner() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RuletaItemCleaner::tick);
        // Removes the stopped server's countdown so the map no longer holds an entry for it.
        ServerLifecycleEvents.SERVER_STOPPED.register(TICKS_UNTIL_CLEANUP::remove);
    }

    private static void tick(MinecraftServer server) {
        Integer scheduledTicks = TICKS_UNTIL_CLEANUP.get(server);
        // On the first tick seen for a server, this only seeds the countdown and does not count
        // down. The first sweep therefore comes 6000 ticks after this tick.
        if (scheduledTicks == null) {
            TICKS_UNTIL_CLEANUP.put(server, CLEANUP_INTERVAL_TICKS);
            return;
        }

        int ticksRemaining = scheduledTicks - 1;
        // Uses equality rather than <= so the warning fires once per cycle, exactly 200 ticks
        // before the sweep.
        if (ticksRemaining == WARNING_TICKS) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.ruleta_velkrissafio.item_cleanup_warning"),
                    false
            );
        }

        if (ticksRemaining <= 0) {
            int removedItems = removeGroundItems(server);
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.ruleta_velkrissafio.item_cleanup_complete", removedItems),
                    false
            );
            // Restarts the full interval after a sweep, so sweeps repeat every 6000 ticks.
            ticksRemaining = CLEANUP_INTERVAL_TICKS;
        }

        TICKS_UNTIL_CLEANUP.put(server, ticksRemaining);
    }

    private static int removeGroundItems(MinecraftServer server) {
        int removedItems = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // The predicate keeps only unprotected items, so every entity returned here is
            // discarded and counted.
            for (ItemEntity itemEntity : level.getEntities(EntityType.ITEM, item -> !isProtected(item))) {
                itemEntity.discard();
                removedItems++;
            }
        }

        return removedItems;
    }

    private static boolean isProtected(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        // Any item that can take damage (tools, weapons, armour) is kept whatever its type. Other
        // items are kept only if they are on the list.
        return stack.isDamageableItem() || PROTECTED_ITEMS.contains(stack.getItem());
    }
}
