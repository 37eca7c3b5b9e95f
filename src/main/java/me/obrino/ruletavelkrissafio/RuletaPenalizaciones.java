/*
 * Applies timed penalties from roulette challenges to target players and keeps them in world saved
 * data so they survive restarts. schedule queues a penalty for a later tick. On each server tick
 * processPending turns due entries into records through applyNow; then each stored record is
 * either undone once expired or enforced as a bedrock cell, no sprinting or no jumping. Item,
 * block and entity use is refused by callbacks instead. ensureLoaded binds the static state to one
 * server, and that state is cleared when that server stops. Clients get a timer payload on join,
 * whenever the remaining second changes, and when the penalty ends.
 */
package me.obrino.ruletavelkrissafio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class RuletaPenalizaciones {
    /**
     * Stores UUIDs as strings. A malformed string yields a DataResult error instead of an
     * exception, so loading reports the bad entry.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(
        raw -> {
            try {
                return DataResult.success(UUID.fromString(raw));
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Invalid penalty player UUID: " + raw);
            }
        },
        UUID::toString
    );

    /**
     * A prison block is its packed BlockPos long plus the block state it replaced, which is what
     * restoring puts back.
     */
    private static final Codec<PrisonBlock> PRISON_BLOCK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.LONG.fieldOf("position").forGetter(PrisonBlock::position),
        BlockState.CODEC.fieldOf("original").forGetter(PrisonBlock::original)
    ).apply(instance, PrisonBlock::new));

    /**
     * duration_seconds is optional and defaults to 60 when absent from saved data; every other
     * field is required.
     */
    private static final Codec<PenaltyRecord> PENALTY_RECORD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        UUID_CODEC.fieldOf("player").forGetter(PenaltyRecord::player),
        Codec.STRING.fieldOf("penalty").forGetter(PenaltyRecord::penalty),
        Codec.LONG.fieldOf("expires_at").forGetter(PenaltyRecord::expiresAt),
        Codec.INT.optionalFieldOf("duration_seconds", 60)
            .forGetter(PenaltyRecord::durationSeconds),
        Identifier.CODEC.fieldOf("dimension").forGetter(PenaltyRecord::dimension),
        Codec.LONG.fieldOf("anchor").forGetter(PenaltyRecord::anchor),
        Codec.FLOAT.fieldOf("yaw").forGetter(PenaltyRecord::yaw),
        Codec.FLOAT.fieldOf("pitch").forGetter(PenaltyRecord::pitch),
        PRISON_BLOCK_CODEC.listOf().fieldOf("prison_blocks").forGetter(PenaltyRecord::prisonBlocks)
    ).apply(instance, PenaltyRecord::new));

    /**
     * The saved form is a plain list of records. PenaltyData rebuilds its per-player map from it,
     * so a later record for the same player replaces an earlier one.
     */
    private static final Codec<PenaltyData> PENALTY_DATA_CODEC = PENALTY_RECORD_CODEC.listOf()
        .xmap(PenaltyData::new, PenaltyData::records);

    /**
     * Kept in the overworld's data storage (see ensureLoaded); the no-arg constructor gives an
     * empty set when nothing has been saved yet.
     */
    private static final SavedDataType<PenaltyData> PENALTY_DATA_TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "player_penalties"),
        PenaltyData::new, PENALTY_DATA_CODEC, DataFixTypes.LEVEL
    );

    /**
     * loadedServer is the server that penaltyData belongs to. Both are null between a server stop
     * and the next ensureLoaded.
     */
    private static MinecraftServer loadedServer;
    private static PenaltyData penaltyData;
    /**
     * Ground state from the previous tick for each player, used by enforceNoJump to tell a jump
     * from other upward motion.
     */
    private static final Map<UUID, Boolean> PREVIOUSLY_GROUNDED = new HashMap<>();
    /**
     * Holds at most one queued penalty per player; schedule refuses a second one while one is
     * waiting.
     */
    private static final Map<UUID, PendingPenalty> PENDING_PENALTIES = new HashMap<>();
    /**
     * Last remaining-seconds value sent to each player, so the timer packet goes out only when the
     * shown second changes.
     */
    private static final Map<UUID, Integer> LAST_TIMER_SECONDS = new HashMap<>();

    private RuletaPenalizaciones() {}

    /**
     * Must run once at startup. The tick and join handlers load the data for whichever server is
     * running, so no separate load step is needed.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RuletaPenalizaciones::tick);
        // On join the player gets their current timer, or an empty timer when get returns null.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ensureLoaded(server);
            syncTimer(handler.player, penaltyData.get(handler.player.getUUID()));
        });

        // The three use callbacks block interaction only for SIN_USAR_OBJETOS. FAIL stops the
        // action, and PASS leaves it to other handlers.
        UseItemCallback.EVENT.register((player, level, hand) ->
            player instanceof ServerPlayer serverPlayer && hasPenalty(serverPlayer, RuletaDesafio.SIN_USAR_OBJETOS)
                ? InteractionResult.FAIL
                : InteractionResult.PASS
        );
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
            player instanceof ServerPlayer serverPlayer && hasPenalty(serverPlayer, RuletaDesafio.SIN_USAR_OBJETOS)
                ? InteractionResult.FAIL
                : InteractionResult.PASS
        );
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
            player instanceof ServerPlayer serverPlayer && hasPenalty(serverPlayer, RuletaDesafio.SIN_USAR_OBJETOS)
                ? InteractionResult.FAIL
                : InteractionResult.PASS
        );
        // Clears state only when the stopping server is the one that loaded it.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            if (loadedServer == server) {
                loadedServer = null;
                penaltyData = null;
                PREVIOUSLY_GROUNDED.clear();
                PENDING_PENALTIES.clear();
                LAST_TIMER_SECONDS.clear();
            }
        });
    }

    /**
     * Returns false without queuing for a non-target challenge, a duration outside 1 to the
     * configured maximum, or a player already waiting. Otherwise the penalty starts after the
     * activation delay in server ticks. Example: at tick 1000 with a 40-tick delay, it applies on
     * the first tick at or after 1040.
     */
    public static boolean schedule(ServerPlayer target, RuletaDesafio challenge, int durationSeconds) {
        if (!challenge.isTargetPenalty() || durationSeconds < 1 || durationSeconds > RuletaServerConfig.maxDurationSeconds()) {
            return false;
        }
        MinecraftServer server = target.level().getServer();
        ensureLoaded(server);
        if (PENDING_PENALTIES.containsKey(target.getUUID())) return false;
        PENDING_PENALTIES.put(target.getUUID(), new PendingPenalty(
            challenge, durationSeconds, server.getTickCount() + RuletaTiming.activationDelayTicks()
        ));
        return true;
    }

    private static boolean applyNow(ServerPlayer target, RuletaDesafio challenge, int durationSeconds) {
        MinecraftServer server = target.level().getServer();
        PenaltyRecord previous = penaltyData.get(target.getUUID());
        // An existing penalty is replaced only if its cell can be undone first. If its dimension
        // or chunks are unavailable, the new penalty is dropped and the old record is kept.
        if (previous != null && !restorePrison(server, previous)) return false;
        penaltyData.remove(target.getUUID());

        ServerLevel level = target.level();
        BlockPos anchor = target.blockPosition();
        // Penalties other than CARCEL_BEDROCK keep an empty block list, which restorePrison treats
        // as nothing to undo.
        List<PrisonBlock> prisonBlocks = List.of();
        if (challenge == RuletaDesafio.CARCEL_BEDROCK) {
            prisonBlocks = collectPrisonBlocks(level, anchor);
            // Saving here persists the removal of the previous record even though the new one
            // could not be built.
            if (prisonBlocks == null) {
                save(server);
                return false;
            }
        }
        // expiresAt is wall-clock milliseconds, so time keeps running while the server is off. For
        // example, 30 seconds applied at time T expires at T + 30000.
        PenaltyRecord record = new PenaltyRecord(target.getUUID(), challenge.id(),
            System.currentTimeMillis() + durationSeconds * 1000L, durationSeconds,
            level.dimension().identifier(), anchor.asLong(), target.getYRot(), target.getXRot(), prisonBlocks);
        // The record and the original blocks are saved before any bedrock goes in, so an
        // interruption during placement still leaves what is needed to restore the cell.
        penaltyData.put(record);
        save(server);

        if (challenge == RuletaDesafio.CARCEL_BEDROCK) {
            List<PrisonBlock> placed = new ArrayList<>();
            for (PrisonBlock prisonBlock : prisonBlocks) {
                BlockPos position = BlockPos.of(prisonBlock.position());
                // A position that is already bedrock counts as placed. Restoring puts its recorded
                // original back, which was also bedrock.
                if (level.getBlockState(position).is(Blocks.BEDROCK)) {
                    placed.add(prisonBlock);
                    continue;
                }
                // Flag 3 updates neighbours and clients. If any placement fails, the blocks placed
                // so far are put back and the record is deleted, so no partial cell remains.
                if (!level.setBlock(position, Blocks.BEDROCK.defaultBlockState(), 3)) {
                    restorePlacedBlocks(level, placed);
                    penaltyData.remove(target.getUUID());
                    save(server);
                    return false;
                }
                placed.add(prisonBlock);
            }
            // Centres the player on the anchor block inside the cell, keeping their current
            // rotation.
            target.teleportTo(level, anchor.getX() + 0.5D,
                anchor.getY(), anchor.getZ() + 0.5D, Set.of(), target.getYRot(), target.getXRot(), false);
        }
        // Seeds the ground state so the first no-jump check has a real previous value.
        PREVIOUSLY_GROUNDED.put(target.getUUID(), target.onGround());
        LAST_TIMER_SECONDS.remove(target.getUUID());
        syncTimer(target, record);
        return true;
    }

    /**
     * Runs at the end of each server tick. Queued penalties are applied first, so a penalty
     * applied this tick is already enforced in the same pass.
     */
    private static void tick(MinecraftServer server) {
        ensureLoaded(server);
        processPending(server);
        long now = System.currentTimeMillis();
        // records() returns a copy, so removing expired entries inside this loop does not disturb
        // the iteration.
        for (PenaltyRecord record : penaltyData.records()) {
            if (record.expiresAt() <= now) {
                // An expired record is removed only once its cell is restored. If the dimension or
                // a chunk isn't loaded, the record stays and is retried next tick, though
                // enforcement already stops because of the continue.
                if (restorePrison(server, record)) {
                    penaltyData.remove(record.player());
                    PREVIOUSLY_GROUNDED.remove(record.player());
                    LAST_TIMER_SECONDS.remove(record.player());
                    ServerPlayer player = server.getPlayerList().getPlayer(record.player());
                    if (player != null) {
                        syncTimer(player, null);
                        player.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.penalty_ended"));
                    }
                    save(server);
                }
                continue;
            }
            // Enforcement and timer updates need the player online; records of offline players
            // simply wait for expiry.
            ServerPlayer player = server.getPlayerList().getPlayer(record.player());
            if (player == null) continue;
            syncTimerIfChanged(player, record, now);

            // SIN_USAR_OBJETOS needs no tick work here because the use callbacks handle it.
            RuletaDesafio challenge = RuletaDesafio.fromId(record.penalty());
            if (challenge == RuletaDesafio.CARCEL_BEDROCK) {
                enforcePrison(player, record);
            } else if (challenge == RuletaDesafio.SIN_CORRER && player.isSprinting()) {
                player.setSprinting(false);
            } else if (challenge == RuletaDesafio.SIN_SALTAR) {
                enforceNoJump(player);
            }
        }
    }

    private static void processPending(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingPenalty>> iterator = PENDING_PENALTIES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingPenalty> entry = iterator.next();
            PendingPenalty pending = entry.getValue();
            // Entries not yet due stay in the map. Due entries are removed before applying, so a
            // failed apply is not retried.
            if (server.getTickCount() < pending.startsAtTick()) continue;
            iterator.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A target who leaves before the start tick loses the penalty, which is only logged.
            if (player == null) {
                RuletaVelkrissafio.LOGGER.warn("Could not apply queued penalty {}: target {} disconnected before activation",
                    pending.challenge().id(), entry.getKey());
                continue;
            }
            if (!applyNow(player, pending.challenge(), pending.durationSeconds())) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.penalty_failed"));
            }
        }
    }

    private static void syncTimerIfChanged(ServerPlayer player, PenaltyRecord record, long now) {
        int remainingSeconds = remainingSeconds(record, now);
        // -1 marks that no value has been sent yet; it never equals a result of remainingSeconds,
        // which is at least 0.
        if (LAST_TIMER_SECONDS.getOrDefault(player.getUUID(), -1) == remainingSeconds) return;
        LAST_TIMER_SECONDS.put(player.getUUID(), remainingSeconds);
        sendTimer(player, record.penalty(), remainingSeconds, record.durationSeconds());
    }

    private static void syncTimer(ServerPlayer player, PenaltyRecord record) {
        if (record == null) {
            // An empty id with 0 and 0 tells the client that no penalty is active.
            sendTimer(player, "", 0, 0);
            LAST_TIMER_SECONDS.remove(player.getUUID());
            return;
        }
        int remainingSeconds = remainingSeconds(record, System.currentTimeMillis());
        LAST_TIMER_SECONDS.put(player.getUUID(), remainingSeconds);
        sendTimer(player, record.penalty(), remainingSeconds, record.durationSeconds());
    }

    // Rounds up so the timer shows 1 until the penalty has fully expired.
    private static int remainingSeconds(PenaltyRecord record, long now) {
        // Example: 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms gives 1. After expiry the
        // quotient is 0 or negative and is clamped to 0.
        return (int) Math.max(0L, (record.expiresAt() - now + 999L) / 1000L);
    }

    private static void sendTimer(ServerPlayer player, String challengeId, int remaining, int total) {
        // Sends only if the client registered the timer channel, so clients without that channel
        // get nothing.
        if (ServerPlayNetworking.canSend(player, RuletaPenaltyTimerPayload.TYPE)) {
            ServerPlayNetworking.send(player, new RuletaPenaltyTimerPayload(challengeId, remaining, total));
        }
    }
    // Cancels upward motion that starts from the ground, i.e. a jump.
    private static void enforceNoJump(ServerPlayer player) {
        UUID id = player.getUUID();
        // For a player with no stored value, the current ground state is used.
        boolean wasGrounded = PREVIOUSLY_GROUNDED.getOrDefault(id, player.onGround());
        Vec3 movement = player.getDeltaMovement();
        if (player.isJumping()) player.setJumping(false);
        // Zeroes only upward speed up to 0.65 that starts from ground on the previous tick,
        // treating it as a jump; larger launches pass. hurtMarked makes the server push the new
        // velocity to the client.
        if (wasGrounded && movement.y > 0.0D && movement.y <= 0.65D) {
            player.setDeltaMovement(movement.x, 0.0D, movement.z);
            player.hurtMarked = true;
        }
        PREVIOUSLY_GROUNDED.put(id, player.onGround());
    }

    private static void enforcePrison(ServerPlayer player, PenaltyRecord record) {
        BlockPos anchor = BlockPos.of(record.anchor());
        // If the record's dimension isn't loaded, enforcement is skipped for this tick.
        ServerLevel prisonLevel = player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
        if (prisonLevel == null) return;
        double dx = player.getX() - (anchor.getX() + 0.5D);
        double dz = player.getZ() - (anchor.getZ() + 0.5D);
        // The allowed box is 1.4 blocks either side of the anchor centre horizontally, and from
        // 0.2 below to 2.8 above the anchor's floor level. Leaving it or changing dimension sends
        // the player back with the saved rotation.
        if (player.level() != prisonLevel || Math.abs(dx) > 1.4D || Math.abs(dz) > 1.4D
            || player.getY() < anchor.getY() - 0.2D || player.getY() > anchor.getY() + 2.8D) {
            player.teleportTo(prisonLevel, anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D,
                Set.of(), record.yaw(), record.pitch(), false);
        }
    }

    // Collects the hollow 5x5x5 shell around the anchor; null if any part can't be safely replaced.
    private static List<PrisonBlock> collectPrisonBlocks(ServerLevel level, BlockPos anchor) {
        List<PrisonBlock> blocks = new ArrayList<>();
        // The shell runs from one below to three above the anchor and two out on each side; a
        // position belongs to it if it is floor, ceiling or an outer wall. That gives 125 minus
        // the 27 interior positions, so 98 blocks.
        for (int y = -1; y <= 3; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            boolean boundary = y == -1 || y == 3 || Math.abs(x) == 2 || Math.abs(z) == 2;
            if (!boundary) continue;
            BlockPos position = anchor.offset(x, y, z);
            // Refuses cells that reach past build height or into an unloaded chunk; >> 4 converts
            // block coordinates to chunk coordinates.
            if (level.isOutsideBuildHeight(position) || !level.hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
                return null;
            }
            BlockState original = level.getBlockState(position);
            // Blocks with block entities are refused, since only their state would be recorded and
            // put back.
            if (original.hasBlockEntity()) return null;
            blocks.add(new PrisonBlock(position.asLong(), original));
        }
        return List.copyOf(blocks);
    }

    private static void restorePlacedBlocks(ServerLevel level, List<PrisonBlock> placed) {
        for (PrisonBlock prisonBlock : placed) {
            BlockPos position = BlockPos.of(prisonBlock.position());
            // Only positions that are still bedrock are reset, so blocks changed since placement
            // are left alone.
            if (level.getBlockState(position).is(Blocks.BEDROCK)) {
                level.setBlock(position, prisonBlock.original(), 3);
            }
        }
    }

    private static boolean restorePrison(MinecraftServer server, PenaltyRecord record) {
        // Penalties without a cell always count as restored.
        if (record.prisonBlocks().isEmpty()) return true;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
        if (level == null) return false;
        for (PrisonBlock prisonBlock : record.prisonBlocks()) {
            BlockPos position = BlockPos.of(prisonBlock.position());
            // Checks every chunk before touching any block, so restoring is all or nothing. False
            // makes callers keep the record and try again later.
            if (!level.hasChunk(position.getX() >> 4, position.getZ() >> 4)) return false;
        }
        restorePlacedBlocks(level, record.prisonBlocks());
        return true;
    }

    public static boolean hasPenalty(ServerPlayer player, RuletaDesafio expected) {
        // False when the data belongs to another server or isn't loaded, and also for an expired
        // record that tick hasn't cleared yet.
        if (loadedServer != player.level().getServer() || penaltyData == null) return false;
        PenaltyRecord record = penaltyData.get(player.getUUID());
        return record != null && record.expiresAt() > System.currentTimeMillis() && record.penalty().equals(expected.id());
    }

    private static void ensureLoaded(MinecraftServer server) {
        // Loads the data once per server instance; switching servers also drops stale ground
        // states.
        if (loadedServer == server) return;
        penaltyData = server.overworld().getDataStorage().computeIfAbsent(PENALTY_DATA_TYPE);
        loadedServer = server;
        PREVIOUSLY_GROUNDED.clear();
    }

    private static void save(MinecraftServer server) {
        // Marks the data as changed and asks the overworld storage to schedule a write.
        penaltyData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
    }

    private record PrisonBlock(long position, BlockState original) {}

    /**
     * startsAtTick is a server tick count, compared against getTickCount.
     */
    private record PendingPenalty(RuletaDesafio challenge, int durationSeconds, int startsAtTick) {}

    private record PenaltyRecord(
        UUID player,
        String penalty,
        long expiresAt,
        int durationSeconds,
        Identifier dimension,
        long anchor,
        float yaw,
        float pitch,
        List<PrisonBlock> prisonBlocks
    ) {
        /**
         * Immutable copy, so a stored record can't be changed through the list it was built from.
         */
        private PenaltyRecord {
            prisonBlocks = List.copyOf(prisonBlocks);
        }
    }

    private static final class PenaltyData extends SavedData {
        /**
         * Keyed by player, so each player has at most one active penalty.
         */
        private final Map<UUID, PenaltyRecord> records = new HashMap<>();

        private PenaltyData() {}

        private PenaltyData(List<PenaltyRecord> records) {
            for (PenaltyRecord record : records) this.records.put(record.player(), record);
        }

        private List<PenaltyRecord> records() {
            return List.copyOf(records.values());
        }

        private PenaltyRecord get(UUID player) {
            return records.get(player);
        }

        private void put(PenaltyRecord record) {
            records.put(record.player(), record);
        }

        private void remove(UUID player) {
            records.remove(player);
        }
    }
}
