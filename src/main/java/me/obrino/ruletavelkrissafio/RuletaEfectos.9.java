package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class RuletaEfectos {

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges =
            new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static int activeDurationSeconds;
    private static int pendingDurationSeconds;
    private static int pendingTicks;
    private static MinecraftServer loadedServer;
    private static TemporaryBlockData temporaryBlockData;
    private static boolean temporaryBlocksNeedRecovery;
    private static boolean moonChallengeActive;
    private static final Map<ServerLevel, WeatherState> previousWeather = new HashMap<>();
    private static final Map<ServerLevel, Map<BlockPos, TemporaryBlock>> temporaryBlocks = new HashMap<>();
    private static final Set<TemporaryBlockKey> pendingTemporaryBlocks = new HashSet<>();

    /**
     * Moves the mob to the centre of the block and reports whether it may stay there. The caller
     * must undo or discard the mob when this returns false, since the position is already changed.
     */
    private static boolean positionMob(ServerLevel level, Mob mob, BlockPos feet) {
        mob.setPos(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
        // The chunk is checked first so the border and collision checks never touch an unloaded
        // chunk.
        return isChunkLoaded(level, mob.blockPosition())
                && level.getWorldBorder().isWithinBounds(mob.getBoundingBox())
                && level.noCollision(mob);
    }

    private static boolean isChunkLoaded(ServerLevel level, BlockPos position) {
        return level.hasChunk(position.getX() >> 4, position.getZ() >> 4);
    }

    /**
     * Counts as sun only with a bright sky, no motion blocking block above the player and sky
     * light of 12 or more.
     */
    private static void damageArmorInSunlight(ServerLevel level, ServerPlayer player) {
        BlockPos position = player.blockPosition();
        boolean exposedToSun = level.getSkyDarken() <= 4
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, position) <= player.getY()
                && level.getBrightness(LightLayer.SKY, position) >= 12;
        if (!exposedToSun) {
            return;
        }
        // Runs once every 100 ticks while exposed. Fire is raised to at least 60 ticks and never
        // shortened.
        if (elapsedTicks % 100 == 0) {
            player.setRemainingFireTicks(Math.max(player.getRemainingFireTicks(), 60));
            damageArmor(level, player, 1);
        }
    }

    private static void damageArmor(ServerLevel level, ServerPlayer player, int damage) {
        // Scales damage by the configured percent, rounding up, with at least 1. For example, 1
        // damage at 50 percent gives ceil(0.5) = 1, and 3 at 150 percent gives ceil(4.5) = 5.
        int adjustedDamage = Math.max(1, (int) Math.ceil(damage
                * RuletaServerConfig.damagePercent() / 100.0D));
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = player.getItemBySlot(slot);
            if (!armor.isEmpty() && armor.isDamageableItem()) {
                armor.hurtAndBreak(adjustedDamage, player, slot);
            }
        }
    }

    /**
     * The Manhattan test allows at most 2 within a 3x3 square, so all nine positions under the
     * player are tried.
     */
    private static void placeMagmaPatch(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.getBlockPosBelowThatAffectsMyMovement();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Math.abs(x) + Math.abs(z) <= 2) {
                    placeTemporaryBlock(level, center.offset(x, 0, z), Blocks.MAGMA_BLOCK.defaultBlockState());
                }
            }
        }
    }

    /**
     * Skips unloaded chunks, positions already tracked, block entities, and replacements that do
     * not fit the rule for that block. Magma only replaces a solid, fully rendered block, and
     * cobweb only replaces air.
     */
    private static void placeTemporaryBlock(ServerLevel level, BlockPos position, BlockState replacement) {
        if (position == null
                || !level.hasChunk(position.getX() >> 4, position.getZ() >> 4)
                || temporaryBlocks.getOrDefault(level, Map.of()).containsKey(position)) {
            return;
        }
        BlockState original = level.getBlockState(position);
        // Block entities are skipped because only the block state is recorded, so their contents
        // could not be restored.
        if (original.hasBlockEntity()) {
            return;
        }
        if (replacement.is(Blocks.MAGMA_BLOCK)
                && (original.isAir() || !original.isSolidRender())) {
            return;
        }
        if (replacement.is(Blocks.COBWEB) && !original.isAir()) {
            return;
        }

        Identifier dimension = level.dimension().identifier();
        TemporaryBlockKey key = new TemporaryBlockKey(dimension, position.asLong());
        // The key is claimed here so a second call for the same position before the save completes
        // is dropped instead of recording the already replaced block as the original.
        if (!pendingTemporaryBlocks.add(key)) {
            return;
        }
        TemporaryBlockRecord record = new TemporaryBlockRecord(dimension, position.asLong(), original);
        temporaryBlockData.add(record);
        temporaryBlockData.setDirty();
        // The server is captured now so the callback uses the server that was loaded when the
        // placement started, even if the static field changes before the save completes.
        MinecraftServer server = loadedServer;
        // The block is only swapped once the original state has been saved to disk
        server.overworld().getDataStorage().scheduleSave().whenComplete((ignored, failure) -> {
            try {
                server.execute(() -> finishTemporaryBlockPlacement(
                        server,
                        level,
                        position.immutable(),
                        original,
                        replacement,
                        key,
                        failure));
            } catch (RejectedExecutionException exception) {
                RuletaVelkrissafio.LOGGER.error(
                        "Server stopped before temporary block placement could be finalized at {}",
                        position,
                        exception);
            }
        });
    }

    private static void restoreExpiredBlocks() {
        for (Map.Entry<ServerLevel, Map<BlockPos, TemporaryBlock>> levelEntry : temporaryBlocks.entrySet()) {
            ServerLevel level = levelEntry.getKey();
            Map<BlockPos, TemporaryBlock> blocks = levelEntry.getValue();
            Iterator<Map.Entry<BlockPos, TemporaryBlock>> iterator = blocks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BlockPos, TemporaryBlock> entry = iterator.next();
                // Entries are removed even when the restore fails; the recovery flag makes the
                // persisted record the only way to restore that block later.
                if (entry.getValue().expiresAt() <= elapsedTicks) {
                    if (restoreBlock(level, entry.getKey(), entry.getValue().original())) {
                        // The persisted record is dropped only after the world block is restored
                        // or its chunk was found loaded, so an unloaded chunk keeps its record on
                        // disk.
                        removePersistedTemporaryBlock(level, entry.getKey());
                    } else {
                        temporaryBlocksNeedRecovery = true;
                    }
                    iterator.remove();
                }
            }
        }
        // Levels left with no temporary blocks are dropped so the map does not keep every level
        // that ever had one.
        temporaryBlocks.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Drops persisted records for placements whose save has not completed, then restores every
     * tracked block regardless of expiry; used when all temporary blocks must go at once.
     */
    private static void restoreTemporaryBlocks() {
        for (TemporaryBlockKey key : pendingTemporaryBlocks) {
            temporaryBlockData.remove(key.dimension(), key.position());
            temporaryBlockData.setDirty();
        }
        pendingTemporaryBlocks.clear();
        for (Map.Entry<ServerLevel, Map<BlockPos, TemporaryBlock>> levelEntry : temporaryBlocks.entrySet()) {
            for (Map.Entry<BlockPos, TemporaryBlock> entry : levelEntry.getValue().entrySet()) {
                if (restoreBlock(levelEntry.getKey(), entry.getKey(), entry.getValue().original())) {
                    removePersistedTemporaryBlock(levelEntry.getKey(), entry.getKey());
                } else {
                    temporaryBlocksNeedRecovery = true;
                }
            }
        }
        temporaryBlocks.clear();
    }

    /**
     * Returns false only when the chunk is not loaded. A block that is no longer magma or cobweb
     * is left as it is and still counts as restored, so a player change to that block is not
     * overwritten.
     */
    private static boolean restoreBlock(ServerLevel level, BlockPos position, BlockState original) {
        if (!level.hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
            return false;
        }
        BlockState current = level.getBlockState(position);
        if (current.is(Blocks.MAGMA_BLOCK) || current.is(Blocks.COBWEB)) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(position, original, 3);
        }
        return true;
    }

    private static void beginStorm(ServerLevel level) {
        // Only the first storm in a level records its weather, so overlapping storms restore the
        // weather from before the first one and not the forced storm.
        previousWeather.computeIfAbsent(level, world -> new WeatherState(
                world.getRainLevel(1.0F), world.getThunderLevel(1.0F)));
        level.setRainLevel(1.0F);
        level.setThunderLevel(1.0F);
    }

    /**
     * Puts back the weather saved by the first storm in each level and forgets it, so a later
     * storm saves fresh values.
     */
    private static void restoreWeather() {
        for (Map.Entry<ServerLevel, WeatherState> entry : previousWeather.entrySet()) {
            entry.getKey().setRainLevel(entry.getValue().rainLevel());
            entry.getKey().setThunderLevel(entry.getValue().thunderLevel());
        }
        previousWeather.clear();
    }

    private static void sendTimer(MinecraftServer server) {
        // The single timer payload carries the first active event, or an empty id with zeros when
        // none is active. The full list goes in the separate events payload.
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeEventsPayload().events();
        RuletaTimerPayload payload = events.isEmpty()
                ? new RuletaTimerPayload("", 0, 0)
                : new RuletaTimerPayload(events.getFirst().challengeId(),
                events.getFirst().remainingSeconds(), events.getFirst().totalSeconds());
        RuletaActiveEventsPayload eventsPayload = new RuletaActiveEventsPayload(events);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each payload is sent only to clients that registered its channel, so players without
            // the client side mod are not sent packets they cannot handle.
            if (ServerPlayNetworking.canSend(player, RuletaTimerPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
            if (ServerPlayNetworking.canSend(player, RuletaActiveEventsPayload.TYPE)) {
                ServerPlayNetworking.send(player, eventsPayload);
            }
        }
    }

    private static final class MeteorShockwave {
        private final MeteorShockwaveEntity entity;

        private MeteorShockwave(MeteorShockwaveEntity entity) {
            this.entity = entity;
        }

        private boolean isAlive() {
            return entity.isAlive();
        }

        private void discard() {
            entity.discard();
        }
    }

    private record PlayerPosition(ServerLevel level, double x, double y, double z) {
    }

    /**
     * Persisted copy of the static challenge timers. Lists are copied on store and on read so the
     * saved state cannot change through a caller's list.
     */
    private static final class EventRuntimeData extends SavedData {
        private String activeChallengeId;
        private int remainingTicks;
        private int elapsedTicks;
        private int activeDurationSeconds;
        private String pendingChallengeId;
        private int pendingDurationSeconds;
        private int pendingTicks;
        private boolean moonChallengeActive;
        private List<EventWeatherRecord> weatherRecords;
        private MeteorRuntimeData meteorRuntimeData;
        private List<ActiveChallengeRecord> activeChallenges;

        /**
         * An empty id and zero timers mean no active or pending challenge.
         */
        private EventRuntimeData() {
            this("", 0, 0, 0, "", 0, 0, false, List.of(),
                    new MeteorRuntimeData(0, 0, 0, 0, false, 0), List.of());
        }

        private EventRuntimeData(String activeChallengeId, int remainingTicks, int elapsedTicks,
                                 int activeDurationSeconds, String pendingChallengeId,
                                 int pendingDurationSeconds, int pendingTicks,
                                 boolean moonChallengeActive,
                                 List<EventWeatherRecord> weatherRecords,
                                 MeteorRuntimeData meteorRuntimeData,
                                 List<ActiveChallengeRecord> activeChallenges) {
            this.activeChallengeId = activeChallengeId;
            this.remainingTicks = remainingTicks;
            this.elapsedTicks = elapsedTicks;
            this.activeDurationSeconds = activeDurationSeconds;
            this.pendingChallengeId = pendingChallengeId;
            this.pendingDurationSeconds = pendingDurationSeconds;
            this.pendingTicks = pendingTicks;
            this.moonChallengeActive = moonChallengeActive;
            this.weatherRecords = new ArrayList<>(weatherRecords);
            this.meteorRuntimeData = meteorRuntimeData;
            this.activeChallenges = new ArrayList<>(activeChallenges);
        }

        private List<EventWeatherRecord> weatherRecords() {
            return List.copyOf(weatherRecords);
        }

        private MeteorRuntimeData meteorRuntimeData() {
            return meteorRuntimeData;
        }

        private List<ActiveChallengeRecord> activeChallenges() {
            return List.copyOf(activeChallenges);
        }

        private void update(String activeChallengeId, int remainingTicks, int elapsedTicks,
                            int activeDurationSeconds, String pendingChallengeId,
                            int pendingDurationSeconds, int pendingTicks,
                            boolean moonChallengeActive,
                            List<EventWeatherRecord> weatherRecords,
                            MeteorRuntimeData meteorRuntimeData,
                            List<ActiveChallengeRecord> activeChallenges) {
            this.activeChallengeId = activeChallengeId;
            this.remainingTicks = remainingTicks;
            this.elapsedTicks = elapsedTicks;
            this.activeDurationSeconds = activeDurationSeconds;
            this.pendingChallengeId = pendingChallengeId;
            this.pendingDurationSeconds = pendingDurationSeconds;
            this.pendingTicks = pendingTicks;
            this.moonChallengeActive = moonChallengeActive;
            this.weatherRecords = new ArrayList<>(weatherRecords);
            this.meteorRuntimeData = meteorRuntimeData;
            this.activeChallenges = new ArrayList<>(activeChallenges);
        }
    }

    private record EventWeatherRecord(Identifier dimension, float rainLevel, float thunderLevel) {
    }

    private record MeteorRuntimeData(int bunkerX, int bunkerY, int bunkerZ, int spawnTicks,
                                     boolean gateClosed, int postCloseTicks) {
    }

    private record ActiveChallengeRecord(String challengeId, int remainingTicks,
                                         int elapsedTicks, int durationSeconds) {
    }

    /**
     * The expiry time is compared against elapsedTicks, not world time.
     */
    private record TemporaryBlock(BlockState original, int expiresAt) {
    }

    private record TemporaryBlockRecord(Identifier dimension, long position, BlockState original) {
    }

    /**
     * Identifies a placement still waiting for its save to complete, so the same position is not
     * claimed twice.
     */
    private record TemporaryBlockKey(Identifier dimension, long position) {
    }

    private record LethalTrapContact(Identifier dimension, long position, RuletaDesafio challenge) {
    }

    private static final class ActiveChallengeState {
        private int remainingTicks;
        private int elapsedTicks;
        private int durationSeconds;

        private ActiveChallengeState(int remainingTicks, int elapsedTicks, int durationSeconds) {
            this.remainingTicks = remainingTicks;
            this.elapsedTicks = elapsedTicks;
            this.durationSeconds = durationSeconds;
        }
    }

    private record DeathSpectatorRecord(UUID playerId, GameType previousGameMode, long releaseAtMillis,
                                        Identifier dimension, Vec3 returnPosition,
                                        float yaw, float pitch, boolean selfRitualAvailable) {
        /**
         * A record before the player is released: release time 0, overworld, origin, and no
         * rotation. The real return data is filled in later.
         */
        private static DeathSpectatorRecord pending(UUID playerId, GameType previousGameMode,
                                                    boolean selfRitualAvailable) {
            return new DeathSpectatorRecord(playerId, previousGameMode, 0L, Level.OVERWORLD.identifier(),
                    Vec3.ZERO, 0.0F, 0.0F, selfRitualAvailable);
        }
    }

    private static final class DeathSpectatorData extends SavedData {
        private final Map<UUID, DeathSpectatorRecord> records = new HashMap<>();

        private DeathSpectatorData() {
            this(List.of());
        }

        private DeathSpectatorData(List<DeathSpectatorRecord> records) {
            for (DeathSpectatorRecord record : records) {
                this.records.put(record.playerId(), record);
            }
        }

        private DeathSpectatorRecord get(UUID playerId) {
            return records.get(playerId);
        }

        private List<DeathSpectatorRecord> records() {
            return List.copyOf(records.values());
        }

        private void put(DeathSpectatorRecord record) {
            records.put(record.playerId(), record);
        }

        private void remove(UUID playerId) {
            records.remove(playerId);
        }
    }

    /**
     * Records are keyed by the dimension and the packed position, so a second add for the same
     * position replaces the first.
     */
    private static final class TemporaryBlockData
            extends SavedData {
        private final Map<String, TemporaryBlockRecord> records = new HashMap<>();

        private TemporaryBlockData() {
            this(List.of());
        }

        private TemporaryBlockData(List<TemporaryBlockRecord> records) {
            for (TemporaryBlockRecord record : records) {
                this.records.put(key(record.dimension(), record.position()), record);
            }
        }

        private List<TemporaryBlockRecord> records() {
            return List.copyOf(records.values());
        }

        private void add(TemporaryBlockRecord record) {
            records.put(key(record.dimension(), record.position()), record);
        }

        private void remove(Identifier dimension, long position) {
            records.remove(key(dimension, position));
        }

        private static String key(Identifier dimension, long position) {
            return dimension + ":" + position;
        }
    }

    private static final class PersistentChallengeData
            extends SavedData {
        private final Set<String> challengeIds;

        private PersistentChallengeData() {
            this(List.of());
        }

        private PersistentChallengeData(List<String> challengeIds) {
            this.challengeIds = new HashSet<>(challengeIds);
        }

        private List<String> challengeIds() {
            return List.copyOf(challengeIds);
        }

        private void add(String challengeId) {
            challengeIds.add(challengeId);
        }

        private void remove(String challengeId) {
            challengeIds.remove(challengeId);
        }

        private void clear() {
            challengeIds.clear();
        }
    }

    private record WeatherState(float rainLevel, float thunderLevel) {
    }

    private static final class MeteorBunkerData extends SavedData {
        private int bunkerX;
        private int bunkerY;
        private int bunkerZ;
        private boolean cleanupPending;
        private List<BunkerBlockRecord> records;

        private MeteorBunkerData() {
            this(0, 0, 0, false, List.of());
        }

        private MeteorBunkerData(int bunkerX, int bunkerY, int bunkerZ, boolean cleanupPending,
                                 List<BunkerBlockRecord> records) {
            this.bunkerX = bunkerX;
            this.bunkerY = bunkerY;
            this.bunkerZ = bunkerZ;
            this.cleanupPending = cleanupPending;
            this.records = new ArrayList<>(records);
        }

        /**
         * A bunker exists only while block records are held; the coordinates alone do not count,
         * since a bunker at the origin is valid.
         */
        private boolean hasBunker() {
            return !records.isEmpty();
        }

        private int bunkerX() {
            return bunkerX;
        }

        private int bunkerY() {
            return bunkerY;
        }

        private int bunkerZ() {
            return bunkerZ;
        }

        private List<BunkerBlockRecord> records() {
            return List.copyOf(records);
        }

        private boolean cleanupPending() {
            return cleanupPending;
        }

        /**
         * Recording a new bunker also clears any pending cleanup and marks the data for saving.
         */
        private void setBunker(BlockPos center, List<BunkerBlockRecord> records) {
            this.bunkerX = center.getX();
            this.bunkerY = center.getY();
            this.bunkerZ = center.getZ();
            this.cleanupPending = false;
            this.records = new ArrayList<>(records);
            setDirty();
        }

        private void markCleanupPending() {
            cleanupPending = true;
            setDirty();
        }

        private void setCleanupPending(boolean cleanupPending) {
            this.cleanupPending = cleanupPending;
            setDirty();
        }

        private void clear() {
            bunkerX = 0;
            bunkerY = 0;
            bunkerZ = 0;
            cleanupPending = false;
            records.clear();
            setDirty();
        }
    }

    private record BunkerBlockRecord(long position, BlockState original, BlockState generated) {
    }

    /**
     * Keeps the falling blocks and fire trail of one meteor so they can be moved and discarded
     * together.
     */
    private static final class MeteorStrike {
        private final ServerLevel level;
        private final BlockPos position;
        private final List<FallingBlockEntity> entities;
        private final FallingBlockEntity centerEntity;
        private final List<Display.BlockDisplay> fireTrail;
        private int ticksUntilImpact;

        private MeteorStrike(ServerLevel level, BlockPos position,
                             List<FallingBlockEntity> entities,
                             FallingBlockEntity centerEntity,
                             List<Display.BlockDisplay> fireTrail,
                             int ticksUntilImpact) {
            this.level = level;
            this.position = position;
            this.entities = entities;
            this.centerEntity = centerEntity;
            this.fireTrail = fireTrail;
            this.ticksUntilImpact = ticksUntilImpact;
        }

        private ServerLevel level() {
            return level;
        }

        private BlockPos position() {
            return position;
        }

        private FallingBlockEntity centerEntity() {
            return centerEntity;
        }

        private void updateFireTrail() {
            for (int index = 0; index < fireTrail.size(); index++) {
                // Trail displays are numbered from 1 so each one sits at a different spot behind
                // the centre block.
                updateMeteorFireTrailDisplay(
                        fireTrail.get(index),
                        centerEntity.getX(),
                        centerEntity.getY(),
                        centerEntity.getZ(),
                        index + 1);
            }
        }

        private void discard() {
            for (FallingBlockEntity entity : entities) {
                entity.discard();
            }
            for (Display.BlockDisplay display : fireTrail) {
                display.discard();
            }
        }
    }
}
