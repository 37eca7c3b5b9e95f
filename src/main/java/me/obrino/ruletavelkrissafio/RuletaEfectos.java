package me.obrino.ruletavelkrissafio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

/**
 * Implements challenge behavior and persists any runtime state that must survive a world reload.
 */
public final class RuletaEfectos {

    /**
     * Original block data that must be restored after a server restart.
     */
    private record TemporaryBlockRecord(Identifier dimension, long position, BlockState original) {
    }

    /**
     * Checkpoint for a player held as a spectator after death.
     */
    private record DeathSpectatorRecord(
            UUID playerId,
            GameType previousGameMode,
            long releaseAtMillis,
            Identifier dimension,
            Vec3 returnPosition,
            float yaw,
            float pitch,
            boolean selfRitualAvailable
    ) {
        /**
         * Placeholder checkpoint: release time 0, overworld at the origin, yaw and pitch 0. Only
         * the player, the previous game mode and the self-ritual flag carry real values until a
         * full record replaces this one.
         */
        private static DeathSpectatorRecord pending(UUID playerId, GameType previousGameMode, boolean selfRitualAvailable) {
            return new DeathSpectatorRecord(
                    playerId,
                    previousGameMode,
                    0L,
                    Level.OVERWORLD.identifier(),
                    Vec3.ZERO,
                    0.0f,
                    0.0f,
                    selfRitualAvailable
            );
        }
    }

    private record MeteorRuntimeData(
            int bunkerX,
            int bunkerY,
            int bunkerZ,
            int spawnTicks,
            boolean gateClosed,
            int postCloseTicks
    ) {
    }

    /**
     * Rain and thunder levels of a dimension, saved so they can be put back once an event no
     * longer controls the weather.
     */
    private record EventWeatherRecord(Identifier dimension, float rainLevel, float thunderLevel) {
    }

    /**
     * Holds both the block that was there before the bunker was built and the block the bunker
     * placed at that position.
     */
    private record BunkerBlockRecord(long position, BlockState original, BlockState generated) {
    }

    private record LethalTrapContact(Identifier dimension, long position, RuletaDesafio challenge) {
    }

    /**
     * Saved form of one active challenge. The challenge is stored by its string ID, and the tick
     * counters and the duration in seconds are kept in separate fields.
     */
    private record ActiveChallengeRecord(
            String challengeId,
            int remainingTicks,
            int elapsedTicks,
            int durationSeconds
    ) {
    }

    /**
     * Mutable counterpart of ActiveChallengeRecord, so counters can be changed in place every tick
     * without building a new record.
     */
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

    /**
     * Saved IDs of the permanent challenges.
     */
    private static final class PersistentChallengeData extends SavedData {
        private final Set<String> challengeIds;

        private PersistentChallengeData() {
            this(List.of());
        }

        /**
         * Copied into a set, so duplicate IDs in the saved list are stored once and their order is
         * not kept.
         */
        private PersistentChallengeData(List<String> challengeIds) {
            this.challengeIds = new HashSet<>(challengeIds);
        }

        /**
         * Returns an immutable snapshot; the codec writes this list, so saved order follows set
         * iteration order rather than insertion order.
         */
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

    /**
     * A world-level save keyed by dimension and block position.
     */
    private static final class TemporaryBlockData extends SavedData {
        private final Map<String, TemporaryBlockRecord> records = new HashMap<>();

        private TemporaryBlockData() {
            this(List.of());
        }

        /**
         * Records loaded with the same dimension and position collapse to one entry; the later one
         * in the list wins.
         */
        private TemporaryBlockData(List<TemporaryBlockRecord> records) {
            for (TemporaryBlockRecord record : records) {
                this.records.put(key(record.dimension(), record.position()), record);
            }
        }

        /**
         * Immutable snapshot of the values for the codec to save; later changes to the map do not
         * affect it.
         */
        private List<TemporaryBlockRecord> records() {
            return List.copyOf(records.values());
        }

        private void add(TemporaryBlockRecord record) {
            records.put(key(record.dimension(), record.position()), record);
        }

        private void remove(Identifier dimension, long position) {
            records.remove(key(dimension, position));
        }

        /**
         * The key joins the dimension identifier text, a colon and the packed position as a
         * decimal, e.g. a dimension and position 42 give "<dimension>:42". A second record for the
         * same dimension and position replaces the first.
         */
        private static String key(Identifier dimension, long position) {
            return dimension + ":" + position;
        }
    }

    /**
     * Saved death-spectator records keyed by player.
     */
    private static final class DeathSpectatorData extends SavedData {
        private final Map<UUID, DeathSpectatorRecord> records = new HashMap<>();

        private DeathSpectatorData() {
            this(List.of());
        }

        /**
         * Keyed by player, so a list holding two records for one player keeps only the last.
         */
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

    private static final int EFFECT_REFRESH_TICKS = 10;
    private static final int TEMP_BLOCK_TICKS = 100;
    private static final int RED_SPAWN_INTERVAL_TICKS = 30;
    private static final int PURPLE_SPAWN_INTERVAL_TICKS = 100;
    private static final int GIFT_RAIN_INTERVAL_TICKS = 20;
    private static final int WIND_GUST_INTERVAL_TICKS = 60;
    private static final int TELEPORT_INTERVAL_TICKS = 200;
    private static final int POSITION_SWAP_INTERVAL_TICKS = 200;
    /**
     * With the maximum below, this gives a range of 60 to 140 ticks, three to seven seconds at 20
     * ticks per second.
     */
    private static final int CREEPER_A_QUEMARROPA_MIN_INTERVAL_TICKS = 60;
    private static final int CREEPER_A_QUEMARROPA_MAX_INTERVAL_TICKS = 140;
    private static final int MAGMA_LETHAL_DAMAGE_INTERVAL_TICKS = 10;
    private static final int METEOR_INTERVAL_TICKS = 100;
    private static final int METEOR_FLIGHT_TICKS = 140;
    private static final int METEOR_TRAIL_LENGTH = 60;
    private static final int METEOR_FIRE_TRAIL_STRANDS = 3;
    private static final int METEOR_FIRE_TRAIL_SEGMENTS = 18;
    private static final float METEOR_EXPLOSION_POWER = 40.0f;
    private static final int METEOR_SONIC_RADIUS = 48;
    private static final int METEOR_DAMAGE_RADIUS = 24;
    private static final int METEOR_BLOCK_DESTRUCTION_RADIUS = 21;
    private static final int METEOR_CRATER_EDGE_VARIATION = 4;
    private static final int METEOR_CRATER_MAX_DEPTH = 8;
    private static final int METEOR_BUNKER_BLAST_CLEARANCE = 14;
    private static final int METEOR_POST_CLOSE_TICKS = 2400;
    private static final int METEOR_BUNKER_FLAT_SEARCH_ATTEMPTS = 12;
    /**
     * With the maximum below, this sets a distance band of 192 to 256 blocks.
     */
    private static final int METEOR_BUNKER_MIN_DISTANCE = 192;
    private static final int METEOR_BUNKER_MAX_DISTANCE = 256;
    /**
     * Half-extents measured from the bunker centre: 7 gives a width of 15 blocks across x, 5 gives
     * 11 blocks across z.
     */
    private static final int METEOR_BUNKER_HALF_WIDTH = 7;
    private static final int METEOR_BUNKER_HALF_DEPTH = 5;
    private static final int METEOR_BUNKER_HEIGHT = 8;
    /**
     * Equals minus the half depth, which puts the gate on the bunker's negative-z wall.
     */
    private static final int METEOR_BUNKER_GATE_Z = -5;
    private static final int METEOR_DAMAGE_INTERVAL_TICKS = 10;
    /**
     * A billion points of damage, far above any normal health pool, so a single hit is meant to
     * kill.
     */
    private static final float LETHAL_CHALLENGE_DAMAGE = 1.0e9f;
    /**
     * 20 ticks per second times 60 seconds times 5 gives 6000 ticks, five minutes.
     */
    private static final int HEIGHT_CHALLENGE_GRACE_TICKS = 20 * 60 * 5;
    private static final int HEIGHT_CHALLENGE_DAMAGE_INTERVAL_TICKS = 100;
    /**
     * Grace plus two minutes: 6000 + 2400 = 8400 ticks in total.
     */
    private static final int HEIGHT_CHALLENGE_TOTAL_TICKS = HEIGHT_CHALLENGE_GRACE_TICKS + (20 * 60 * 2);
    /**
     * Works out to 8400 - 6000 = 2400 ticks, the two-minute stretch after the grace period.
     */
    private static final int HEIGHT_CHALLENGE_DAMAGE_PHASE_TICKS =
            HEIGHT_CHALLENGE_TOTAL_TICKS - HEIGHT_CHALLENGE_GRACE_TICKS;
    /**
     * With the maximum below, this sets a teleport distance range of 2000 to 10000 blocks.
     */
    private static final double MIN_TELEPORT_DISTANCE = 2000.0;
    private static final double MAX_TELEPORT_DISTANCE = 10000.0;
    private static final int ITEM_RAIN_DROPS_PER_PLAYER = 3;
    private static final int EXPERIENCE_RAIN_BOTTLES_PER_PLAYER = 4;
    private static final Codec<PersistentChallengeData> PERSISTENT_CHALLENGE_CODEC = Codec.STRING.listOf()
            .xmap(PersistentChallengeData::new, PersistentChallengeData::challengeIds);
    /**
     * Each SavedDataType is registered under the "ruleta_velkrissafio" namespace. Renaming a path
     * changes where the data is saved, so data already written under the old name would not be
     * read.
     */
    private static final SavedDataType<PersistentChallengeData> PERSISTENT_CHALLENGE_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "permanent_challenges"),
            PersistentChallengeData::new,
            PERSISTENT_CHALLENGE_CODEC,
            DataFixTypes.LEVEL
    );
    private static final Codec<TemporaryBlockRecord> TEMPORARY_BLOCK_RECORD_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Identifier.CODEC.fieldOf("dimension").forGetter(TemporaryBlockRecord::dimension),
                    Codec.LONG.fieldOf("position").forGetter(TemporaryBlockRecord::position),
                    BlockState.CODEC.fieldOf("original_state").forGetter(TemporaryBlockRecord::original)
            ).apply(instance, TemporaryBlockRecord::new));
    private static final Codec<TemporaryBlockData> TEMPORARY_BLOCK_DATA_CODEC = TEMPORARY_BLOCK_RECORD_CODEC.listOf()
            .xmap(TemporaryBlockData::new, TemporaryBlockData::records);
    private static final SavedDataType<TemporaryBlockData> TEMPORARY_BLOCK_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "temporary_blocks"),
            TemporaryBlockData::new,
            TEMPORARY_BLOCK_DATA_CODEC,
            DataFixTypes.LEVEL
    );
    /**
     * Player IDs are stored as their canonical string form; a saved value that UUID.fromString
     * rejects becomes a DataResult error naming that value instead of an exception thrown out of
     * decoding.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid player UUID: " + value);
        }
    }, UUID::toString);
    private static final Codec<DeathSpectatorRecord> DEATH_SPECTATOR_RECORD_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    UUID_CODEC.fieldOf("player_id").forGetter(DeathSpectatorRecord::playerId),
                    GameType.CODEC.fieldOf("previous_game_mode").forGetter(DeathSpectatorRecord::previousGameMode),
                    Codec.LONG.fieldOf("release_at_millis").forGetter(DeathSpectatorRecord::releaseAtMillis),
                    Identifier.CODEC.fieldOf("dimension").forGetter(DeathSpectatorRecord::dimension),
                    Vec3.CODEC.fieldOf("return_position").forGetter(DeathSpectatorRecord::returnPosition),
                    Codec.FLOAT.fieldOf("yaw").forGetter(DeathSpectatorRecord::yaw),
                    Codec.FLOAT.fieldOf("pitch").forGetter(DeathSpectatorRecord::pitch),
                    Codec.BOOL.optionalFieldOf("self_ritual_available", false)
                            .forGetter(DeathSpectatorRecord::selfRitualAvailable)
            ).apply(instance, DeathSpectatorRecord::new));
    private static final Codec<DeathSpectatorData> DEATH_SPECTATOR_DATA_CODEC =
            DEATH_SPECTATOR_RECORD_CODEC.listOf().xmap(DeathSpectatorData::new, DeathSpectatorData::records);
    private static final SavedDataType<DeathSpectatorData> DEATH_SPECTATOR_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_spectators"),
            DeathSpectatorData::new,
            DEATH_SPECTATOR_DATA_CODEC,
            DataFixTypes.LEVEL
    );
    private static final Codec<EventWeatherRecord> EVENT_WEATHER_RECORD_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Identifier.CODEC.fieldOf("dimension").forGetter(EventWeatherRecord::dimension),
                    Codec.FLOAT.fieldOf("rain_level").forGetter(EventWeatherRecord::rainLevel),
                    Codec.FLOAT.fieldOf("thunder_level").forGetter(EventWeatherRecord::thunderLevel)
            ).apply(instance, EventWeatherRecord::new));
    private static final Codec<ActiveChallengeRecord> ACTIVE_CHALLENGE_RECORD_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.fieldOf("challenge").forGetter(ActiveChallengeRecord::challengeId),
                    Codec.INT.fieldOf("remaining_ticks").forGetter(ActiveChallengeRecord::remainingTicks),
                    Codec.INT.fieldOf("elapsed_ticks").forGetter(ActiveChallengeRecord::elapsedTicks),
                    Codec.INT.fieldOf("duration_seconds").forGetter(ActiveChallengeRecord::durationSeconds)
            ).apply(instance, ActiveChallengeRecord::new));
    private static final Codec<MeteorRuntimeData> METEOR_RUNTIME_DATA_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.fieldOf("bunker_x").forGetter(MeteorRuntimeData::bunkerX),
                    Codec.INT.fieldOf("bunker_y").forGetter(MeteorRuntimeData::bunkerY),
                    Codec.INT.fieldOf("bunker_z").forGetter(MeteorRuntimeData::bunkerZ),
                    Codec.INT.fieldOf("spawn_ticks").forGetter(MeteorRuntimeData::spawnTicks),
                    Codec.BOOL.fieldOf("gate_closed").forGetter(MeteorRuntimeData::gateClosed),
                    Codec.INT.optionalFieldOf("post_close_ticks", 0).forGetter(MeteorRuntimeData::postCloseTicks)
            ).apply(instance, MeteorRuntimeData::new));
    private static final Codec<BunkerBlockRecord> BUNKER_BLOCK_RECORD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("position").forGetter(BunkerBlockRecord::position),
            BlockState.CODEC.fieldOf("original").forGetter(BunkerBlockRecord::original),
            BlockState.CODEC.fieldOf("generated").forGetter(BunkerBlockRecord::generated)
    ).apply(instance, BunkerBlockRecord::new));

    /**
     * Every field is optional, so a missing or partial meteor bunker save decodes as bunker origin
     * 0,0,0, no pending cleanup and no recorded blocks.
     */
    private static final Codec<MeteorBunkerData> METEOR_BUNKER_DATA_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.optionalFieldOf("bunker_x", 0).forGetter(data -> data.bunkerX),
                    Codec.INT.optionalFieldOf("bunker_y", 0).forGetter(data -> data.bunkerY),
                    Codec.INT.optionalFieldOf("bunker_z", 0).forGetter(data -> data.bunkerZ),
                    Codec.BOOL.optionalFieldOf("cleanup_pending", false).forGetter(data -> data.cleanupPending),
                    BUNKER_BLOCK_RECORD_CODEC.listOf().optionalFieldOf("original_blocks", List.of())
                            .forGetter(MeteorBunkerData::records)
            ).apply(instance, (bunkerX, bunkerY, bunkerZ, cleanupPending, records) -> new MeteorBunkerData(
                    bunkerX, bunkerY, bunkerZ, cleanupPending, records)));

    private static final SavedDataType<MeteorBunkerData> METEOR_BUNKER_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "meteor_bunker"),
            MeteorBunkerData::new,
            METEOR_BUNKER_DATA_CODEC,
            DataFixTypes.LEVEL
    );

    /**
     * Every field is optional with an empty or zero default; an absent save therefore decodes as
     * no active or pending challenge, the moon challenge off, no saved weather, zeroed meteor
     * progress and no active events.
     */
    private static final Codec<EventRuntimeData> EVENT_RUNTIME_DATA_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf("active_challenge", "")
                            .forGetter(data -> data.activeChallengeId),
                    Codec.INT.optionalFieldOf("remaining_ticks", 0)
                            .forGetter(data -> data.remainingTicks),
                    Codec.INT.optionalFieldOf("elapsed_ticks", 0)
                            .forGetter(data -> data.elapsedTicks),
                    Codec.INT.optionalFieldOf("active_duration_seconds", 0)
                            .forGetter(data -> data.activeDurationSeconds),
                    Codec.STRING.optionalFieldOf("pending_challenge", "")
                            .forGetter(data -> data.pendingChallengeId),
                    Codec.INT.optionalFieldOf("pending_duration_seconds", 0)
                            .forGetter(data -> data.pendingDurationSeconds),
                    Codec.INT.optionalFieldOf("pending_ticks", 0)
                            .forGetter(data -> data.pendingTicks),
                    Codec.BOOL.optionalFieldOf("moon_challenge_active", false)
                            .forGetter(data -> data.moonChallengeActive),
                    EVENT_WEATHER_RECORD_CODEC.listOf()
                            .optionalFieldOf("previous_weather", List.of())
                            .forGetter(EventRuntimeData::weatherRecords),
                    METEOR_RUNTIME_DATA_CODEC.optionalFieldOf(
                                    "meteor_runtime", new MeteorRuntimeData(0, 0, 0, 0, false, 0))
                            .forGetter(EventRuntimeData::meteorRuntimeData),
                    ACTIVE_CHALLENGE_RECORD_CODEC.listOf().optionalFieldOf("active_events", List.of())
                            .forGetter(EventRuntimeData::activeChallenges)
            ).apply(instance, (activeChallengeId, remainingTicks, elapsedTicks, activeDurationSeconds,
                    pendingChallengeId, pendingDurationSeconds, pendingTicks, moonChallengeActive,
                    weatherRecords, meteorRuntimeData, activeChallenges) -> new EventRuntimeData(
                    activeChallengeId, remainingTicks, elapsedTicks, activeDurationSeconds,
                    pendingChallengeId, pendingDurationSeconds, pendingTicks,
                    moonChallengeActive, weatherRecords, meteorRuntimeData, activeChallenges)));

    private static final SavedDataType<EventRuntimeData> EVENT_RUNTIME_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "event_runtime"),
            EventRuntimeData::new,
            EVENT_RUNTIME_DATA_CODEC,
            DataFixTypes.LEVEL
    );
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private static final Set<UUID> FORCED_SELF_RITUAL_DEATHS = new HashSet<>();

    private static RuletaDesafio activeChallenge;
    /**
     * EnumMap holds at most one state per challenge, so running the same challenge again replaces
     * its counters.
     */
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges = new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static int activeDurationSeconds;
    private static RuletaDesafio pendingChallenge;
    private static int pendingDurationSeconds;
    private static int pendingTicks;
    private static MinecraftServer loadedServer;
    private static PersistentChallengeData persistentChallengeData;
    private static TemporaryBlockData temporaryBlockData;
    private static MeteorBunkerData meteorBunkerData;
    private static DeathSpectatorData deathSpectatorData;
    private static EventRuntimeData eventRuntimeData;
    private static boolean temporaryBlocksNeedRecovery;
    private static boolean runtimeNeedsReapply;
    private static int runtimeSaveTicks;
    /**
     * EnumSet cannot hold duplicates, so each permanent challenge is counted only once.
     */
    private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
    /**
     * Per challenge, the next effect tick for each player, so that players are scheduled
     * independently.
     */
    private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks = new EnumMap<>(RuletaDesafio.class);
    private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
    private static final Map<UUID, Long> nextMagmaLethalDamageTicks = new HashMap<>();
    private static final Set<UUID> swimmingPlayers = new HashSet<>();
    private static final Map<UUID, Integer> nextPointBlankCreeperTicks = new HashMap<>();
    private static boolean moonChallengeActive;

}
