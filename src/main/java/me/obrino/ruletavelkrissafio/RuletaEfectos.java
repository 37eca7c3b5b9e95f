/*
 * Runs the server side of the roulette challenges. Timed challenges are ticked by tick on every
 * server tick, permanent challenges are checked for each player, and a death-spectator system
 * holds dead players in spectator mode until a timer or a ritual frees them. Runtime state lives
 * in static fields and in five SavedData objects from overworld storage, which
 * ensurePersistentChallengesLoaded binds to a server the first time that server is seen.
 * saveEventRuntime copies the timers into EventRuntimeData every 20 ticks and after most changes,
 * and restoreEventRuntime reads them back so the next tick can re-apply weather, effects and the
 * meteor bunker. Temporary magma and cobweb blocks and the meteor bunker keep each original block
 * state, so it can be put back after a restart.
 */
package me.obrino.ruletavelkrissafio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownExperienceBottle;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Implements challenge behavior and persists any runtime state that must survive a world reload.
 * <p>
 * Runs several timed challenges at once with one set of static "current" fields. Before working on
 * a challenge, callers set activeChallenge and copy its ActiveChallengeState into remainingTicks,
 * elapsedTicks and activeDurationSeconds with restoreContext. After ticking, they copy those
 * fields back with storeContext. Skipping either step makes one challenge act on another's timer.
 * <p>
 * The effect routines spawn and track hostile mobs, find safe ground and check the mob limits.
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
         * Builds the record written at death time. A releaseAtMillis of 0 means the spectator
         * timer has not started. restorePendingDeathSpectators and the respawn hook later replace
         * the record with one that holds a real release time and a return position. Only the
         * player, the previous game mode and the ritual flag carry meaning at this stage.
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

    /**
     * Saved snapshot of the meteor shower's static fields meteorBunker, meteorSpawnTicks,
     * meteorGateClosed and meteorPostCloseTicks. restoreEventRuntime reads a bunkerY of 0 as "no
     * bunker recorded", and saveEventRuntime writes all zeros when meteorBunker is null.
     */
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
     * Saved form of one previousWeather entry. The ServerLevel key is reduced to its dimension
     * identifier and looked up again on load; a dimension that no longer exists is skipped.
     */
    private record EventWeatherRecord(Identifier dimension, float rainLevel, float thunderLevel) {
    }

    /**
     * One bunker cell whose generated state differs from what stood there before building.
     * tickMeteorBunkerCleanup writes original back only if the cell still holds generated.
     */
    private record BunkerBlockRecord(long position, BlockState original, BlockState generated) {
    }

    /**
     * The last pressure plate a player stood on, under a permanent challenge. Record equality over
     * dimension, position and challenge lets checkLethalGroundTrap tell a continued contact from a
     * new one.
     */
    private record LethalTrapContact(Identifier dimension, long position, RuletaDesafio challenge) {
    }

    /**
     * Saved form of one ActiveChallengeState, keyed by challenge id rather than by enum, so ids
     * that are unknown or not allowed can be dropped by runtimeChallenge on load.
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
     * without building a new record. For challenges that end on first death, remainingTicks and
     * durationSeconds are -1.
     */
    private static final class ActiveChallengeState {
        private int remainingTicks;
        /**
         * Counts up from 0 when the challenge starts, once per tick of that challenge. Effect
         * cadences test it modulo their interval, and temporary block expiry is measured against
         * it.
         */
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
        /**
         * A set, so adding the same challenge id twice keeps one entry.
         */
        private final Set<String> challengeIds;

        private PersistentChallengeData() {
            this(List.of());
        }

        /**
         * Copies the decoded list into a HashSet, so duplicate ids in a saved list collapse into
         * one.
         */
        private PersistentChallengeData(List<String> challengeIds) {
            this.challengeIds = new HashSet<>(challengeIds);
        }

        /**
         * Returns an immutable snapshot, letting callers remove ids while iterating it; the codec
         * writes this list, so saved order follows set iteration order rather than insertion order.
         */
        private List<String> challengeIds() {
            // Returns an immutable snapshot, so ensurePersistentChallengesLoaded can remove ids
            // while it iterates. The codec also writes this list, so the saved order follows set
            // iteration order rather than insertion order.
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
        /**
         * Records keyed by key(dimension, position), so each block position in a dimension has at
         * most one pending restoration.
         */
        private final Map<String, TemporaryBlockRecord> records = new HashMap<>();

        private TemporaryBlockData() {
            this(List.of());
        }

        /**
         * Loading a saved list with two records for the same position keeps the later one, because
         * put replaces.
         */
        private TemporaryBlockData(List<TemporaryBlockRecord> records) {
            for (TemporaryBlockRecord record : records) {
                this.records.put(key(record.dimension(), record.position()), record);
            }
        }

        private List<TemporaryBlockRecord> records() {
            // A copy, so recoverTemporaryBlocks can remove entries while it iterates the result.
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
         * decimal, e.g. "minecraft:overworld:123456" for a block in the overworld at packed position
         * 123456. A second record for the same dimension and position replaces the first.
         */
        private static String key(Identifier dimension, long position) {
            // The key joins the dimension identifier text, a colon and the packed position in
            // decimal. A block in the overworld at packed position 123456 gives
            // "minecraft:overworld:123456".
            return dimension + ":" + position;
        }
    }

    /**
     * Saved death-spectator records keyed by player.
     */
    private static final class DeathSpectatorData extends SavedData {
        /**
         * At most one record per player UUID; put replaces any earlier record for that player.
         */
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
            // Returns null when the player has no spectator or ritual record, and callers treat
            // that as "not held".
            return records.get(playerId);
        }

        private List<DeathSpectatorRecord> records() {
            // A snapshot copy, so callers such as updateDeathSpectatorDuration and
            // restorePendingDeathSpectators can put or remove records while they iterate.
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
     * Continuous effects are re-applied every 10 ticks of a challenge, which is why most of them
     * last 25 ticks: each refresh lands before the previous effect runs out, so the effect never
     * flickers off.
     */
    private static final int EFFECT_REFRESH_TICKS = 10;
    /**
     * A temporary block placed when elapsedTicks is t expires at t + 100, so magma and cobweb
     * patches last five seconds at 20 ticks per second.
     */
    private static final int TEMP_BLOCK_TICKS = 100;
    private static final int RED_SPAWN_INTERVAL_TICKS = 30;
    private static final int PURPLE_SPAWN_INTERVAL_TICKS = 100;
    private static final int GIFT_RAIN_INTERVAL_TICKS = 20;
    private static final int WIND_GUST_INTERVAL_TICKS = 60;
    private static final int TELEPORT_INTERVAL_TICKS = 200;
    private static final int POSITION_SWAP_INTERVAL_TICKS = 200;
    /**
     * Each player's next point-blank creeper comes 60 to 140 ticks after the last one, both ends
     * included, picked by randomInterval.
     */
    private static final int CREEPER_A_QUEMARROPA_MIN_INTERVAL_TICKS = 60;
    private static final int CREEPER_A_QUEMARROPA_MAX_INTERVAL_TICKS = 140;
    /**
     * Under the magma kill challenge, kill hits on the same player are at least 10 ticks apart,
     * counted in persistentTicks.
     */
    private static final int MAGMA_LETHAL_DAMAGE_INTERVAL_TICKS = 10;
    /**
     * While the bunker gate is open, a new meteor is launched every 100 ticks.
     */
    private static final int METEOR_INTERVAL_TICKS = 100;
    /**
     * A meteor detonates after at most 140 ticks of flight, even when its center block has not
     * touched ground.
     */
    private static final int METEOR_FLIGHT_TICKS = 140;
    private static final int METEOR_TRAIL_LENGTH = 60;
    /**
     * 3 strands of 18 segments give 54 fire block-display entities per meteor, laid out by
     * updateMeteorFireTrailDisplay.
     */
    private static final int METEOR_FIRE_TRAIL_STRANDS = 3;
    private static final int METEOR_FIRE_TRAIL_SEGMENTS = 18;
    /**
     * Power passed to level.explode. Which blocks and entities it may affect is narrowed by the
     * damage calculator built in detonateMeteor.
     */
    private static final float METEOR_EXPLOSION_POWER = 40.0f;
    /**
     * Players within 48 blocks of an impact are pushed by applyMeteorShockwave, and those within
     * METEOR_DAMAGE_RADIUS are also hurt.
     */
    private static final int METEOR_SONIC_RADIUS = 48;
    private static final int METEOR_DAMAGE_RADIUS = 24;
    /**
     * Blocks within 21 blocks of an impact may be destroyed by the explosion, and the crater is
     * carved around the same radius.
     */
    private static final int METEOR_BLOCK_DESTRUCTION_RADIUS = 21;
    /**
     * The crater loop scans 4 blocks beyond the base radius. The sine sum in carveMeteorCrater
     * peaks at 2.2 + 1.2 + 0.6 = 4.0, so a scan bound of 21 + 4 = 25 covers every possible rim.
     */
    private static final int METEOR_CRATER_EDGE_VARIATION = 4;
    /**
     * At the impact column the crater depth is 2 + 8 = 10 blocks below the impact height, and it
     * shrinks toward the rim.
     */
    private static final int METEOR_CRATER_MAX_DEPTH = 8;
    /**
     * Meteors whose landing point falls within 14 blocks horizontally of the bunker center are
     * rejected, and spawnMeteor tries another spot.
     */
    private static final int METEOR_BUNKER_BLAST_CLEARANCE = 14;
    /**
     * 2400 ticks is 120 seconds, matching the 120 sent in the gate-closing message and the total
     * shown to clients after closing.
     */
    private static final int METEOR_POST_CLOSE_TICKS = 2400;
    private static final int METEOR_BUNKER_FLAT_SEARCH_ATTEMPTS = 12;
    /**
     * The bunker is placed 192 to 256 blocks from the players' average position, at a random
     * angle.
     */
    private static final int METEOR_BUNKER_MIN_DISTANCE = 192;
    private static final int METEOR_BUNKER_MAX_DISTANCE = 256;
    /**
     * The bunker spans x -7..7, z -5..5 and y 0..7 relative to its center, which is 15 × 11 × 8 =
     * 1320 cells.
     */
    private static final int METEOR_BUNKER_HALF_WIDTH = 7;
    private static final int METEOR_BUNKER_HALF_DEPTH = 5;
    private static final int METEOR_BUNKER_HEIGHT = 8;
    /**
     * The gate sits in the wall at z = -5, the negative-Z side of the bunker.
     */
    private static final int METEOR_BUNKER_GATE_Z = -5;
    private static final int METEOR_DAMAGE_INTERVAL_TICKS = 10;
    /**
     * Damage used for the one-hit challenge kills: deadly buttons and doors, magma, pressure
     * plates and the moon.
     */
    private static final float LETHAL_CHALLENGE_DAMAGE = 1.0e9f;
    /**
     * 20 × 60 × 5 = 6000 ticks: a five-minute grace period before players who missed the height
     * goal take damage.
     */
    private static final int HEIGHT_CHALLENGE_GRACE_TICKS = 20 * 60 * 5;
    /**
     * After the grace period, players who missed the goal are hurt once every 100 ticks.
     */
    private static final int HEIGHT_CHALLENGE_DAMAGE_INTERVAL_TICKS = 100;
    /**
     * 6000 grace ticks plus 2400 damage ticks is 8400 ticks, which is why start forces height
     * challenges to 420 seconds.
     */
    private static final int HEIGHT_CHALLENGE_TOTAL_TICKS = HEIGHT_CHALLENGE_GRACE_TICKS + (20 * 60 * 2);
    private static final int HEIGHT_CHALLENGE_DAMAGE_PHASE_TICKS =
            HEIGHT_CHALLENGE_TOTAL_TICKS - HEIGHT_CHALLENGE_GRACE_TICKS;
    /**
     * TELETRANSPORTE looks for a landing spot 2000 to 10000 blocks from the player.
     */
    private static final double MIN_TELEPORT_DISTANCE = 2000.0;
    private static final double MAX_TELEPORT_DISTANCE = 10000.0;
    private static final int ITEM_RAIN_DROPS_PER_PLAYER = 3;
    private static final int EXPERIENCE_RAIN_BOTTLES_PER_PLAYER = 4;
    /**
     * Saved as a plain list of id strings, written from the challengeIds() snapshot.
     */
    private static final Codec<PersistentChallengeData> PERSISTENT_CHALLENGE_CODEC = Codec.STRING.listOf()
            .xmap(PersistentChallengeData::new, PersistentChallengeData::challengeIds);
    /**
     * Kept in overworld data storage under this id. A missing file gives an empty instance through
     * the no-argument constructor.
     */
    private static final SavedDataType<PersistentChallengeData> PERSISTENT_CHALLENGE_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "permanent_challenges"),
            PersistentChallengeData::new,
            PERSISTENT_CHALLENGE_CODEC,
            DataFixTypes.LEVEL
    );
    /**
     * Each temporary block is saved with its dimension, packed position and the full original
     * block state, so it can be restored after a restart even if the running challenge state is
     * gone.
     */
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
     * UUIDs are saved as strings. A string that does not parse gives a DataResult error instead of
     * throwing, so a bad entry fails decoding in the normal codec way.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid player UUID: " + value);
        }
    }, UUID::toString);
    /**
     * Every field is required except self_ritual_available, which defaults to false when absent.
     */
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
    /**
     * Saved form of one entry in activeChallenges. A first-death challenge stores -1 for remaining
     * ticks and duration.
     */
    private static final Codec<ActiveChallengeRecord> ACTIVE_CHALLENGE_RECORD_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.fieldOf("challenge").forGetter(ActiveChallengeRecord::challengeId),
                    Codec.INT.fieldOf("remaining_ticks").forGetter(ActiveChallengeRecord::remainingTicks),
                    Codec.INT.fieldOf("elapsed_ticks").forGetter(ActiveChallengeRecord::elapsedTicks),
                    Codec.INT.fieldOf("duration_seconds").forGetter(ActiveChallengeRecord::durationSeconds)
            ).apply(instance, ActiveChallengeRecord::new));
    /**
     * post_close_ticks is optional with default 0; restoreEventRuntime turns a 0 with a closed
     * gate into a full 2400-tick countdown.
     */
    private static final Codec<MeteorRuntimeData> METEOR_RUNTIME_DATA_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.fieldOf("bunker_x").forGetter(MeteorRuntimeData::bunkerX),
                    Codec.INT.fieldOf("bunker_y").forGetter(MeteorRuntimeData::bunkerY),
                    Codec.INT.fieldOf("bunker_z").forGetter(MeteorRuntimeData::bunkerZ),
                    Codec.INT.fieldOf("spawn_ticks").forGetter(MeteorRuntimeData::spawnTicks),
                    Codec.BOOL.fieldOf("gate_closed").forGetter(MeteorRuntimeData::gateClosed),
                    Codec.INT.optionalFieldOf("post_close_ticks", 0).forGetter(MeteorRuntimeData::postCloseTicks)
            ).apply(instance, MeteorRuntimeData::new));
    /**
     * Each bunker cell is saved with its packed position, original state and generated state.
     */
    private static final Codec<BunkerBlockRecord> BUNKER_BLOCK_RECORD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("position").forGetter(BunkerBlockRecord::position),
            BlockState.CODEC.fieldOf("original").forGetter(BunkerBlockRecord::original),
            BlockState.CODEC.fieldOf("generated").forGetter(BunkerBlockRecord::generated)
    ).apply(instance, BunkerBlockRecord::new));
    /**
     * Every field is optional, so a missing or partial save loads as an empty bunker with
     * coordinates 0, 0, 0 and no cleanup pending.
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
     * Holds the single active_challenge timer fields as well as the active_events list.
     * restoreEventRuntime reads active_events first and falls back to the single fields only when
     * that list yields no usable challenge.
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
    /**
     * Loaded together with the other four saved types in ensurePersistentChallengesLoaded.
     */
    private static final SavedDataType<EventRuntimeData> EVENT_RUNTIME_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "event_runtime"),
            EventRuntimeData::new,
            EVENT_RUNTIME_DATA_CODEC,
            DataFixTypes.LEVEL
    );
    /**
     * Slots whose items damageArmor wears down under RADIACION.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    /**
     * Players whose next death was started by failSelfRitual. ALLOW_DEATH removes the mark and
     * lets that death through instead of starting another ritual.
     */
    private static final Set<UUID> FORCED_SELF_RITUAL_DEATHS = new HashSet<>();
    /**
     * The challenge whose counters are loaded into remainingTicks, elapsedTicks and
     * activeDurationSeconds. The effect methods switch on it, and trackHostile files spawns under
     * it.
     */
    private static RuletaDesafio activeChallenge;
    /**
     * An EnumMap, so iteration follows enum declaration order and keySet().stream().findFirst()
     * always picks the active challenge with the lowest ordinal.
     */
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges = new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static int activeDurationSeconds;
    /**
     * A challenge waiting for RuletaTiming.activationDelayTicks() ticks before start is called;
     * only one can wait at a time, and schedule replaces it.
     */
    private static RuletaDesafio pendingChallenge;
    private static int pendingDurationSeconds;
    private static int pendingTicks;
    /**
     * The server whose saved data is loaded, compared by identity. A different server object
     * triggers a full reload, and SERVER_STOPPED sets it back to null.
     */
    private static MinecraftServer loadedServer;
    private static PersistentChallengeData persistentChallengeData;
    private static TemporaryBlockData temporaryBlockData;
    private static MeteorBunkerData meteorBunkerData;
    private static DeathSpectatorData deathSpectatorData;
    private static EventRuntimeData eventRuntimeData;
    /**
     * Set when a saved temporary block record could not be handled. While it is true, tick runs
     * recoverTemporaryBlocks every tick.
     */
    private static boolean temporaryBlocksNeedRecovery;
    /**
     * Set by restoreEventRuntime when challenges were loaded from disk, so the first tick
     * re-applies storms, continuous effects and the meteor bunker.
     */
    private static boolean runtimeNeedsReapply;
    /**
     * Counts ticks toward the 20-tick autosave of the runtime state.
     */
    private static int runtimeSaveTicks;
    private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
    /**
     * For each permanent challenge, the persistentTicks value at which each player's next random
     * effect may fire.
     */
    private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks = new EnumMap<>(RuletaDesafio.class);
    private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
    private static final Map<UUID, Long> nextMagmaLethalDamageTicks = new HashMap<>();
    /**
     * Players seen in water on the previous check. Entering water after being out adds a player
     * here and costs one 0.2 exhaustion under AGUA_PELIGROSA.
     */
    private static final Set<UUID> swimmingPlayers = new HashSet<>();
    /**
     * Each player's next point-blank creeper time, in elapsedTicks of CREEPER_A_QUEMARROPA.
     */
    private static final Map<UUID, Integer> nextPointBlankCreeperTicks = new HashMap<>();
    /**
     * Set by start for first-death challenges and saved. While it is true, tick runs
     * applyMoonChallenge even when no timed challenge is ticking.
     */
    private static boolean moonChallengeActive;

    /**
     * In-memory form of a placed temporary block. expiresAt is compared against elapsedTicks in
     * restoreExpiredBlocks.
     */
    private record TemporaryBlock(BlockState original, int expiresAt) {
    }

    /**
     * Identifies a placement whose record is being saved but whose block has not been swapped in
     * yet.
     */
    private record TemporaryBlockKey(Identifier dimension, long position) {
    }

    private record WeatherState(float rainLevel, float thunderLevel) {
    }

    /**
     * Wraps a live shockwave entity so the meteor code can prune dead ones and discard the rest on
     * stop.
     */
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

    /**
     * Server ticks since the saved data was loaded. It starts at 0 on each load, and only the
     * permanent-effect schedules compare against it.
     */
    private static long persistentTicks;
    /**
     * Weather of each level before TORMENTA started. beginStorm fills an entry only if absent, so
     * the pre-storm values survive the per-tick storm refresh.
     */
    private static final Map<ServerLevel, WeatherState> previousWeather = new HashMap<>();
    private static final Map<ServerLevel, Map<BlockPos, TemporaryBlock>> temporaryBlocks = new HashMap<>();
    /**
     * Keys whose records are waiting for a save to finish. Adding to this set also rejects a
     * second placement at the same spot in the meantime.
     */
    private static final Set<TemporaryBlockKey> pendingTemporaryBlocks = new HashSet<>();
    /**
     * Tracked spawns filed by challenge, then level, then the player they were sent at.
     * canSpawnAnotherMob counts them for the mob limits, and clearRunningChallenge discards a
     * challenge's entries.
     */
    private static final Map<RuletaDesafio, Map<ServerLevel, Map<UUID, List<Entity>>>> spawnedHostiles = new HashMap<>();
    private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();
    private static final List<MeteorShockwave> meteorShockwaves = new ArrayList<>();
    /**
     * Center of the bunker floor, or null when no shower bunker is in use. isInsideMeteorBunker
     * and the gate methods measure from it.
     */
    private static BlockPos meteorBunker;
    private static boolean meteorGateClosed;
    private static int meteorSpawnTicks;
    private static int meteorPostCloseTicks;

    private RuletaEfectos() {
    }

    // Places the replacement block once its recovery record has been saved, or drops the record if that is no longer possible.
    private static void finishTemporaryBlockPlacement(
        MinecraftServer server,
        ServerLevel level,
        BlockPos position,
        BlockState original,
        BlockState replacement,
        TemporaryBlockKey key,
        Throwable saveFailure
    ) {
        // A reload changes loadedServer, and a reload or restoreTemporaryBlocks clears
        // pendingTemporaryBlocks. Either way the placement is cancelled here, and remove returning
        // false also stops a second completion for the same key.
        if (loadedServer != server || !pendingTemporaryBlocks.remove(key)) {
            return;
        }

        // When the save failed, the block is never swapped. The record stays in temporaryBlockData
        // and the recovery flag makes recoverTemporaryBlocks drop it later, since the original
        // state is still in the world.
        if (saveFailure != null) {
            RuletaVelkrissafio.LOGGER.error(
                "Could not persist temporary block recovery data at {} in {}",
                position,
                level.dimension().identifier(),
                saveFailure
            );
            temporaryBlocksNeedRecovery = true;
            return;
        }

        // The world may have changed while the save ran, so nothing is overwritten if the chunk
        // unloaded, the block is no longer the saved original, or it now has a block entity. In
        // those cases the record is dropped.
        if (!isChunkLoaded(level, position)
            || !level.getBlockState(position).equals(original)
            || level.getBlockState(position).hasBlockEntity()) {
            removePersistedTemporaryBlock(level, position);
            return;
        }

        // Flag 3 updates neighbors and sends the change to clients. The expiry is elapsedTicks at
        // this moment plus 100, and restoreExpiredBlocks compares against it.
        if (level.setBlock(position, replacement, 3)) {
            temporaryBlocks.computeIfAbsent(level, ignored -> new HashMap<>())
                .put(position.immutable(), new TemporaryBlock(original, elapsedTicks + TEMP_BLOCK_TICKS));
        } else {
            removePersistedTemporaryBlock(level, position);
        }
    }

    /**
     * Restores blocks from saved records, for example after a restart. Records whose level or
     * chunk is missing are kept and retried on later ticks; every other record is resolved and
     * removed in one pass.
     */
    private static void recoverTemporaryBlocks(MinecraftServer server) {
        boolean pendingRecovery = false;
        boolean changed = false;
        // Iterates a snapshot, because records are removed inside the loop.
        for (TemporaryBlockRecord record : temporaryBlockData.records()) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
            BlockPos position = BlockPos.of(record.position());
            // A missing dimension or an unloaded chunk keeps the record and marks the pass
            // incomplete, so the next tick tries again.
            if (level == null || !isChunkLoaded(level, position)) {
                pendingRecovery = true;
                continue;
            }
            BlockState current = level.getBlockState(position);
            // Only a magma block or cobweb is turned back into the original. Any other block means
            // something has already replaced it, so the record is just dropped.
            if (current.is(Blocks.MAGMA_BLOCK) || current.is(Blocks.COBWEB)) {
                level.setBlock(position, record.original(), 3);
            }
            temporaryBlockData.remove(record.dimension(), record.position());
            temporaryBlockData.setDirty();
            changed = true;
        }
        // The flag clears only when every record was handled in this pass.
        temporaryBlocksNeedRecovery = pendingRecovery;
        if (changed) {
            server.overworld().getDataStorage().scheduleSave();
        }
    }

    /**
     * Drops the saved record for a block that has been restored or abandoned, and asks for a save
     * if a server is loaded.
     */
    private static void removePersistedTemporaryBlock(ServerLevel level, BlockPos position) {
        temporaryBlockData.remove(level.dimension().identifier(), position.asLong());
        temporaryBlockData.setDirty();
        if (loadedServer != null) {
            loadedServer.overworld().getDataStorage().scheduleSave();
        }
    }

    /**
     * Looks at the main hand, then the offhand, then every inventory slot, and returns the live
     * stack so the caller can shrink it. Returns ItemStack.EMPTY when no sword is found.
     */
    private static ItemStack findVelkrisSword(ServerPlayer player) {
        if (player.getMainHandItem().is(RuletaEspadaVelkris.ITEM)) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().is(RuletaEspadaVelkris.ITEM)) {
            return player.getOffhandItem();
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(RuletaEspadaVelkris.ITEM)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns false when the player already has a spectator record or a ritual is running, so a
     * lethal hit during a ritual or a penalty is not intercepted again. Otherwise it stores a
     * ritual record with the death spot, view angles and current game mode, which failSelfRitual
     * and releaseDeathSpectator later return the player to.
     */
    private static boolean beginSelfRitualProtection(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ensurePersistentChallengesLoaded(server);
        if (deathSpectatorData.get(player.getUUID()) != null
            || RuletaEspadaVelkris.isSelfRitualActive(server, player.getUUID())) {
            return false;
        }
        deathSpectatorData.put(new DeathSpectatorRecord(
            player.getUUID(),
            player.gameMode(),
            0L,
            player.level().dimension().identifier(),
            player.position(),
            player.getYRot(),
            player.getXRot(),
            true
        ));
        saveDeathSpectatorData(server);
        return true;
    }

    public static void register() {
        // Every timed challenge and permanent effect runs from this end-of-tick hook through tick.
        ServerTickEvents.END_SERVER_TICK.register(RuletaEfectos::tick);
        // Returning false from ALLOW_DEATH cancels the death. A player carrying the sword whose
        // client accepts ritual payloads is instead healed, made a spectator and given a ritual,
        // but only if beginSelfRitualProtection accepts them.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
            if (entity instanceof ServerPlayer player) {
                // A death started by failSelfRitual is let through once, and the mark is consumed
                // here.
                if (FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID())) {
                    return true;
                }
                ItemStack sword = findVelkrisSword(player);
                if (!sword.isEmpty()
                    && ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)
                    && beginSelfRitualProtection(player)) {
                    // One sword is used up unless the player has instabuild.
                    if (!player.getAbilities().instabuild) {
                        sword.shrink(1);
                        player.getInventory().setChanged();
                    }
                    // The death was cancelled with the player at zero health, so health is reset
                    // to full before the switch to spectator.
                    player.setHealth(player.getMaxHealth());
                    player.setGameMode(GameType.SPECTATOR);
                    saveDeathSpectatorData(player.level().getServer());
                    syncDeathSpectatorStatus(player);
                    RuletaEspadaVelkris.startSelfRitual(player.level().getServer(), player);
                    return false;
                }
            }
            return true;
        });
        // Writes a pending record after a real death. The game mode from an existing record is
        // kept, so a player who dies while already held returns to the mode from before the first
        // record rather than to spectator.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player && entity.level() instanceof ServerLevel level) {
                FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID());
                if (!RuletaServerConfig.deathSpectatorEnabled()) {
                    return;
                }
                ensurePersistentChallengesLoaded(level.getServer());
                DeathSpectatorRecord existing = deathSpectatorData.get(player.getUUID());
                GameType previousGameMode = existing == null ? player.gameMode() : existing.previousGameMode();
                deathSpectatorData.put(DeathSpectatorRecord.pending(player.getUUID(), previousGameMode, false));
                saveDeathSpectatorData(level.getServer());
            }
        });
        // Runs when the player respawns after a death, which is when alive is false. Trap and
        // magma state is cleared for every respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            lethalTrapContacts.remove(newPlayer.getUUID());
            nextMagmaLethalDamageTicks.remove(newPlayer.getUUID());
            if (!alive && newPlayer.level() instanceof ServerLevel level) {
                MinecraftServer server = level.getServer();
                ensurePersistentChallengesLoaded(server);
                DeathSpectatorRecord record = deathSpectatorData.get(newPlayer.getUUID());
                if (!RuletaServerConfig.deathSpectatorEnabled()) {
                    return;
                }
                // The previous game mode comes from the pending record when there is one. The
                // timer starts at respawn: with a 5-minute setting, the release time is now + 5 ×
                // 60000 ms, and the respawn point becomes the return position.
                GameType previousGameMode = record == null ? oldPlayer.gameMode() : record.previousGameMode();
                deathSpectatorData.put(new DeathSpectatorRecord(
                    newPlayer.getUUID(),
                    previousGameMode,
                    System.currentTimeMillis() + RuletaServerConfig.deathSpectatorDurationMinutes() * 60_000L,
                    level.dimension().identifier(),
                    newPlayer.position(),
                    newPlayer.getYRot(),
                    newPlayer.getXRot(),
                    false
                ));
                saveDeathSpectatorData(server);
                newPlayer.setGameMode(GameType.SPECTATOR);
                syncDeathSpectatorStatus(newPlayer);
                newPlayer.sendSystemMessage(Component.translatable(
                    "message.ruleta_velkrissafio.death_spectator",
                    RuletaServerConfig.deathSpectatorDurationMinutes()
                ));
            }
        });
        // On join, saved data is loaded, the spectator hold is re-applied or released if it
        // expired while the player was offline, status is resent, and the player is passed to
        // startSelfRitual.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ensurePersistentChallengesLoaded(server);
            enforceDeathSpectator(server, handler.player);
            syncDeathSpectatorStatus(handler.player);
            RuletaEspadaVelkris.startSelfRitual(server, handler.player);
        });
        // Per-player trap timers and any forced-death mark are dropped on disconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            lethalTrapContacts.remove(handler.player.getUUID());
            nextMagmaLethalDamageTicks.remove(handler.player.getUUID());
            FORCED_SELF_RITUAL_DEATHS.remove(handler.player.getUUID());
        });
        // Handles only the server whose data is loaded. The runtime is saved first, while
        // loadedServer still matches, because saveEventRuntime ignores any other server. Meteor
        // entities are then discarded and every reference is dropped, so the next server reloads
        // from disk.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            if (loadedServer != server) {
                return;
            }
            saveEventRuntime(server);
            for (MeteorStrike strike : meteorStrikes) {
                strike.discard();
            }
            meteorStrikes.clear();
            for (MeteorShockwave shockwave : meteorShockwaves) {
                shockwave.discard();
            }
            meteorShockwaves.clear();
            loadedServer = null;
            persistentChallengeData = null;
            temporaryBlockData = null;
            meteorBunkerData = null;
            deathSpectatorData = null;
            eventRuntimeData = null;
            temporaryBlocks.clear();
            pendingTemporaryBlocks.clear();
            previousWeather.clear();
            spawnedHostiles.clear();
        });
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            // Reacts only when the player actually lost health. Each effect below also needs the
            // attacker to be a Mob.
            if (entity instanceof ServerPlayer player && damageTaken > 0.0F) {
                if (isChallengeActive(RuletaDesafio.SANGRADO) && source.getEntity() instanceof Mob) {
                    player.addEffect(new MobEffectInstance(RuletaStatusEffects.SANGRADO, 120, 0, false, false, true));
                }
                if (isChallengeActive(RuletaDesafio.ARANA_TRAMPA) && source.getEntity() instanceof Mob) {
                    player.igniteForSeconds(5.0F);
                }
                if (isChallengeActive(RuletaDesafio.ARAÑAS_ROJAS)
                    && source.getEntity() instanceof Mob mob
                    && mob.getType() == EntityType.CAVE_SPIDER) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
                }
            }
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                // A block item used on a face places into the neighboring cell, so that cell, not
                // the clicked one, is checked against the bunker.
                if (serverPlayer.getItemInHand(hand).getItem() instanceof BlockItem
                    && world instanceof ServerLevel level
                    && isProtectedMeteorBunkerBlock(level, hit.getBlockPos().relative(hit.getDirection()))) {
                    return InteractionResult.FAIL;
                }
                BlockState state = world.getBlockState(hit.getBlockPos());
                // Using a button or a door under its permanent challenge deals the kill damage and
                // returns FAIL, so the block is not used.
                if ((permanentChallenges.contains(RuletaDesafio.BOTON_MORTAL) && state.is(BlockTags.BUTTONS))
                    || (permanentChallenges.contains(RuletaDesafio.PUERTAS_MORTALES) && state.is(BlockTags.DOORS))) {
                    if (serverPlayer.level() instanceof ServerLevel level) {
                        serverPlayer.hurtServer(level, level.damageSources().generic(), LETHAL_CHALLENGE_DAMAGE);
                    }
                    return InteractionResult.FAIL;
                }
                if (isChallengeActive(RuletaDesafio.SIN_DORMIR) && state.is(BlockTags.BEDS)) {
                    serverPlayer.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.sleep_disabled"));
                    return InteractionResult.FAIL;
                }
                if (isChallengeActive(RuletaDesafio.SIN_CRAFTEAR) && state.is(Blocks.CRAFTING_TABLE)) {
                    serverPlayer.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.crafting_disabled"));
                    return InteractionResult.FAIL;
                }
            }
            return InteractionResult.PASS;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Using food while hungry has a 1 in 5 chance of a spoiled effect. PASS is still
            // returned, so eating goes ahead.
            if (player instanceof ServerPlayer serverPlayer
                && permanentChallenges.contains(RuletaDesafio.SIN_COMER)
                && serverPlayer.getItemInHand(hand).has(DataComponents.FOOD)
                && serverPlayer.getFoodData().needsFood()
                && serverPlayer.getRandom().nextInt(5) == 0) {
                applySpoiledEffect(serverPlayer, 100);
            }
            return InteractionResult.PASS;
        });
        // Returning false from BEFORE cancels the break, so bunker blocks cannot be mined while
        // the shower runs or cleanup is pending.
        PlayerBlockBreakEvents.BEFORE.register((world, player, position, state, blockEntity) -> !isProtectedMeteorBunkerBlock(world, position));
        PlayerBlockBreakEvents.AFTER.register((world, player, position, state, blockEntity) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                // Breaking leaves, grass or ferns under the forest curse spawns a creeper where
                // the block stood.
                if (permanentChallenges.contains(RuletaDesafio.MALDICION_DEL_BOSQUE)
                    && world instanceof ServerLevel level
                    && (state.is(BlockTags.LEAVES)
                    || state.is(Blocks.GRASS_BLOCK)
                    || state.is(Blocks.SHORT_GRASS)
                    || state.is(Blocks.TALL_GRASS)
                    || state.is(Blocks.FERN)
                    || state.is(Blocks.LARGE_FERN)
                    || state.is(Blocks.SHORT_DRY_GRASS)
                    || state.is(Blocks.TALL_DRY_GRASS))) {
                    spawnForestCreeper(level, serverPlayer, position);
                }
                // Breaking overworld or nether base stone has a 1 in 12 chance of spawning one
                // silverfish, subject to the mob limits.
                if (permanentChallenges.contains(RuletaDesafio.MINERIA_LENTA)
                    && world instanceof ServerLevel level
                    && (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER))
                    && serverPlayer.getRandom().nextInt(12) == 0) {
                    spawnHostile(level, serverPlayer, EntityType.SILVERFISH, 1);
                }
                if (isChallengeActive(RuletaDesafio.HERRAMIENTAS_FRAGILES)) {
                    ItemStack tool = serverPlayer.getMainHandItem();
                    // Every block broken while HERRAMIENTAS_FRAGILES is active costs the held tool
                    // 2 more durability.
                    if (!tool.isEmpty() && tool.isDamageableItem()) {
                        tool.hurtAndBreak(2, serverPlayer, EquipmentSlot.MAINHAND);
                    }
                }
            }
        });
    }

    private static void applySpoiledEffect(ServerPlayer player, int durationTicks) {
        // nextInt(3) picks hunger, weakness or nausea with equal chance.
        switch (player.getRandom().nextInt(3)) {
            case 0 -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, durationTicks, 0));
            case 1 -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, durationTicks, 0));
            default -> player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, durationTicks, 0));
        }
    }

    private static void spawnForestCreeper(ServerLevel level, ServerPlayer target, BlockPos brokenPosition) {
        // Skips the spawn when the mob limits are reached, the chunk is not loaded, or the spot is
        // outside the world border. The creeper stands in the cell where the block was broken.
        if (!canSpawnAnotherMob(target) || !isChunkLoaded(level, brokenPosition) || !level.getWorldBorder().isWithinBounds(brokenPosition)) {
            return;
        }
        Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
        if (creeper == null) {
            return;
        }
        creeper.setPos(brokenPosition.getX() + 0.5, brokenPosition.getY(), brokenPosition.getZ() + 0.5);
        creeper.setTarget(target);
        if (level.addFreshEntity(creeper)) {
            trackHostile(level, creeper, target);
        }
    }

    public static int maxDurationSeconds() {
        return RuletaServerConfig.maxDurationSeconds();
    }

    public static int deathSpectatorDurationMinutes() {
        return RuletaServerConfig.deathSpectatorDurationMinutes();
    }

    public static boolean updateDeathSpectatorDuration(MinecraftServer server, int minutes) {
        ensurePersistentChallengesLoaded(server);
        // The config result is what the caller gets back. Records are updated whether or not the
        // config could be saved.
        boolean configSaved = RuletaServerConfig.setDeathSpectatorDurationMinutes(minutes);
        // Every started timer is reset to now plus the new duration, not extended by the
        // difference. Records with releaseAtMillis of 0 or less are left alone, since their timer
        // has not started.
        long releaseAtMillis = System.currentTimeMillis() + minutes * 60_000L;
        boolean updatedRecords = false;
        for (DeathSpectatorRecord record : deathSpectatorData.records()) {
            if (record.releaseAtMillis() <= 0L) {
                continue;
            }
            deathSpectatorData.put(new DeathSpectatorRecord(record.playerId(), record.previousGameMode(),
                    releaseAtMillis, record.dimension(), record.returnPosition(), record.yaw(), record.pitch(),
                    record.selfRitualAvailable()));
            ServerPlayer player = server.getPlayerList().getPlayer(record.playerId());
            if (player != null) {
                syncDeathSpectatorStatus(player);
            }
            updatedRecords = true;
        }
        if (updatedRecords) {
            saveDeathSpectatorData(server);
        }
        return configSaved;
    }

    public static int defaultDurationSeconds() {
        return RuletaServerConfig.defaultDurationSeconds();
    }

    public static List<RuletaDesafio> permanentChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        // Sorted in enum order, because permanentChallenges is an EnumSet.
        return permanentChallenges.stream()
                .sorted()
                .toList();
    }

    public static List<RuletaDesafio> activeTimedChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        // Includes first-death challenges as well as timed ones, in enum order.
        return activeChallenges.keySet().stream()
                .sorted()
                .toList();
    }

    public static boolean stopChallenge(MinecraftServer server, RuletaDesafio challenge) {
        ensurePersistentChallengesLoaded(server);
        if (!activeChallenges.containsKey(challenge)) {
            return false;
        }

        // The challenge's own counters are loaded first, because clearRunningChallenge and the
        // save read the static fields.
        activeChallenge = challenge;
        restoreContext(activeChallenges.get(challenge));
        clearActiveChallenge(server);
        return true;
    }

    public static void syncActiveChallenges(MinecraftServer server, PacketSender sender) {
        ensurePersistentChallengesLoaded(server);
        // Sends the full sorted list, then a single timer built from its first entry, or an empty
        // timer ("", 0, 0) when nothing is active.
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeEventsPayload().events();
        sender.sendPacket(new RuletaActiveEventsPayload(events));
        RuletaTimerPayload timer = events.isEmpty()
                ? new RuletaTimerPayload("", 0, 0)
                : new RuletaTimerPayload(events.getFirst().challengeId(), events.getFirst().remainingSeconds(), events.getFirst().totalSeconds());
        sender.sendPacket(timer);
    }

    private static RuletaActiveEventsPayload activeEventsPayload() {
        // Builds one entry per active challenge in enum order. Seconds round up as (ticks + 19) /
        // 20, so 21 ticks show 2 seconds and 1 tick shows 1 second. First-death challenges report
        // -1 seconds remaining.
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeChallenges.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> {
                    RuletaDesafio challenge = entry.getKey();
                    ActiveChallengeState state = entry.getValue();
                    int remainingSeconds = challenge.endsOnFirstDeath() ? -1 : Math.max(0, (state.remainingTicks + 19) / 20);
                    int totalSeconds = state.durationSeconds;
                    // Height challenges report the current phase instead of the whole run. At
                    // elapsed 6100 the damage phase has begun, 8400 - 6100 = 2300 ticks are left,
                    // and the client sees 115 of 120 seconds.
                    if (challenge.isHeightChallenge()) {
                        boolean damagePhaseStarted = state.elapsedTicks >= HEIGHT_CHALLENGE_GRACE_TICKS;
                        int phaseRemainingTicks = damagePhaseStarted ? HEIGHT_CHALLENGE_TOTAL_TICKS - state.elapsedTicks : HEIGHT_CHALLENGE_GRACE_TICKS - state.elapsedTicks;
                        remainingSeconds = Math.max(0, (phaseRemainingTicks + 19) / 20);
                        totalSeconds = damagePhaseStarted ? 120 : 300;
                    } else if (challenge == RuletaDesafio.LLUVIA_METEOROS && meteorGateClosed) {
                        remainingSeconds = Math.max(0, (meteorPostCloseTicks + 19) / 20);
                        totalSeconds = 120;
                    }
                    return new RuletaActiveEventsPayload.ActiveEvent(challenge.id(), remainingSeconds, totalSeconds);
                })
                .toList();
        return new RuletaActiveEventsPayload(events);
    }

    public static boolean removePermanentChallenge(MinecraftServer server, RuletaDesafio challenge) {
        ensurePersistentChallengesLoaded(server);
        // Only NARANJA challenges can be permanent. Removing one clears every player's plate and
        // magma state, not just the state tied to this challenge.
        if (challenge.color() != RuletaColor.NARANJA || !permanentChallenges.remove(challenge)) {
            return false;
        }

        nextPermanentEffectTicks.remove(challenge);
        lethalTrapContacts.clear();
        nextMagmaLethalDamageTicks.clear();
        persistentChallengeData.remove(challenge.id());
        persistentChallengeData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
        syncPermanentChallenges(server);
        return true;
    }

    public static int clearPermanentChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        // Returns how many permanent challenges were removed, or 0 without saving when there were
        // none.
        int removed = permanentChallenges.size();
        if (removed == 0) {
            return 0;
        }

        permanentChallenges.clear();
        nextPermanentEffectTicks.clear();
        lethalTrapContacts.clear();
        nextMagmaLethalDamageTicks.clear();
        persistentChallengeData.clear();
        persistentChallengeData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
        syncPermanentChallenges(server);
        return removed;
    }

    public static void start(MinecraftServer server, RuletaDesafio challenge, int durationSeconds) {
        ensurePersistentChallengesLoaded(server);
        // First-death challenges get remaining and duration of -1 and never count down.
        // putIfAbsent keeps an existing entry when the same challenge is rolled again.
        if (challenge.endsOnFirstDeath()) {
            activeChallenges.putIfAbsent(challenge, new ActiveChallengeState(-1, 0, -1));
            moonChallengeActive = true;
            syncRedSky(server);
            sendTimer(server);
            saveEventRuntime(server);
            return;
        }

        // One-shot rewards give each online player 1 or 2 totems, since nextInt(2) is 0 or 1.
        // Nothing is added to the active map.
        if (challenge.isOneShotReward()) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                int totemCount = 1 + player.getRandom().nextInt(2);
                player.getInventory().placeItemBackInInventory(new ItemStack(Items.TOTEM_OF_UNDYING, totemCount));
            }
            return;
        }

        if (challenge.color() == RuletaColor.NARANJA) {
            addPermanentChallenge(server, challenge);
            return;
        }

        // Restarting a running challenge first undoes its side effects (bunker, weather, blocks,
        // mobs) with its own counters loaded, then starts it fresh from zero.
        ActiveChallengeState previousState = activeChallenges.get(challenge);
        if (previousState != null) {
            activeChallenge = challenge;
            restoreContext(previousState);
            clearRunningChallenge();
        }

        activeChallenge = challenge;
        // Height challenges ignore the requested length: 420 seconds is the 8400 ticks of grace
        // plus damage phase.
        if (challenge.isHeightChallenge()) {
            durationSeconds = 420;
        }
        remainingTicks = challenge.endsOnFirstDeath() ? -1 : durationSeconds * 20;
        elapsedTicks = 0;
        activeDurationSeconds = challenge.endsOnFirstDeath() ? -1 : durationSeconds;
        activeChallenges.put(challenge, new ActiveChallengeState(remainingTicks, elapsedTicks, activeDurationSeconds));
        if (challenge == RuletaDesafio.CREEPER_A_QUEMARROPA) {
            nextPointBlankCreeperTicks.clear();
        }
        // The first meteor falls 100 ticks after the bunker is built. The start message carries
        // the bunker coordinates and the duration.
        if (challenge == RuletaDesafio.LLUVIA_METEOROS) {
            meteorPostCloseTicks = 0;
            meteorSpawnTicks = METEOR_INTERVAL_TICKS;
            createMeteorBunker(server);
            broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_shower_start",
                    meteorBunker.getX(), meteorBunker.getY(), meteorBunker.getZ(), durationSeconds);
        }
        if (challenge == RuletaDesafio.TORMENTA) {
            for (ServerLevel level : server.getAllLevels()) {
                beginStorm(level);
            }
        }
        // Effects are applied once at start, so players feel the challenge on this tick instead of
        // after the first interval.
        for (ServerLevel level : server.getAllLevels()) {
            applyContinuousEffects(level);
            applyPeriodicEffects(level);
        }
        syncRedSky(server);
        // The timer goes out only on whole-second ticks here; otherwise the next tick that is a
        // multiple of 20 sends it.
        if (server.getTickCount() % 20 == 0) {
            sendTimer(server);
        }
    }

    public static void schedule(MinecraftServer server, RuletaDesafio challenge, int durationSeconds) {
        // Daily missions are never scheduled. Any challenge already waiting is replaced, and the
        // countdown length comes from RuletaTiming.
        if (challenge.isDailyMission()) {
            return;
        }
        ensurePersistentChallengesLoaded(server);
        pendingChallenge = challenge;
        pendingDurationSeconds = durationSeconds;
        pendingTicks = RuletaTiming.activationDelayTicks();
        sendTimer(server);
        saveEventRuntime(server);
    }

    public static boolean stop(MinecraftServer server) {
        // Returns false only when nothing is running, waiting or holding the moon flag.
        if (activeChallenges.isEmpty() && pendingChallenge == null && !moonChallengeActive) {
            return false;
        }

        clearCurrentEvent(server);
        return true;
    }

    private static void clearCurrentEvent(MinecraftServer server) {
        // Walks a copy of the keys, because entries are removed in the loop. Each challenge's
        // counters are loaded before its cleanup.
        for (RuletaDesafio challenge : List.copyOf(activeChallenges.keySet())) {
            activeChallenge = challenge;
            restoreContext(activeChallenges.get(challenge));
            clearRunningChallenge();
            activeChallenges.remove(challenge);
        }

        activeChallenge = null;
        remainingTicks = 0;
        elapsedTicks = 0;
        activeDurationSeconds = 0;
        moonChallengeActive = false;
        pendingChallenge = null;
        pendingDurationSeconds = 0;
        pendingTicks = 0;
        syncRedSky(server);
        saveEventRuntime(server);
        sendTimer(server);
    }

    private static void clearActiveChallenge(MinecraftServer server) {
        if (activeChallenge == null) {
            return;
        }

        // The challenge is remembered before cleanup so it can be removed afterward. The moon flag
        // clears only when LUNA_TRAICIONERA itself ends.
        RuletaDesafio removedChallenge = activeChallenge;
        clearRunningChallenge();
        activeChallenges.remove(removedChallenge);
        if (removedChallenge == RuletaDesafio.LUNA_TRAICIONERA) {
            moonChallengeActive = false;
        }
        // After a removal, the counters of the lowest-ordinal challenge still active are loaded,
        // or zeros when none remain, so the static fields never keep the removed challenge's
        // timers.
        activeChallenge = activeChallenges.keySet().stream().findFirst().orElse(null);
        if (activeChallenge != null) {
            restoreContext(activeChallenges.get(activeChallenge));
        } else {
            remainingTicks = 0;
            elapsedTicks = 0;
            activeDurationSeconds = 0;
        }
        syncRedSky(server);
        saveEventRuntime(server);
        sendTimer(server);
    }

    /**
     * Undoes the side effects of activeChallenge without touching the activeChallenges map;
     * callers remove the entry. The bunker is marked for cleanup and the gate is opened while
     * meteorBunker is still known, before it is set to null.
     */
    private static void clearRunningChallenge() {
        // A built bunker is not removed here. tickMeteorBunkerCleanup removes it later, once no
        // player is nearby.
        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS && meteorBunkerData != null && !meteorBunkerData.records().isEmpty()) {
            meteorBunkerData.markCleanupPending();
        }
        if (activeChallenge == RuletaDesafio.CREEPER_A_QUEMARROPA) {
            nextPointBlankCreeperTicks.clear();
        }
        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS && meteorGateClosed && loadedServer != null) {
            openMeteorBunkerGate(loadedServer.overworld());
        }
        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS) {
            for (MeteorStrike strike : meteorStrikes) {
                strike.discard();
            }
            meteorStrikes.clear();
            for (MeteorShockwave shockwave : meteorShockwaves) {
                shockwave.discard();
            }
            meteorShockwaves.clear();
            meteorBunker = null;
            meteorGateClosed = false;
            meteorSpawnTicks = 0;
            meteorPostCloseTicks = 0;
        }
        if (activeChallenge == RuletaDesafio.POZO_MORTAL) {
            restoreTemporaryBlocks();
        }
        if (activeChallenge == RuletaDesafio.TORMENTA) {
            restoreWeather();
        }
        // Every entity this challenge spawned and is still tracking, in every level and for every
        // player, is discarded.
        Map<ServerLevel, Map<UUID, List<Entity>>> challengeHostiles = spawnedHostiles.remove(activeChallenge);
        if (challengeHostiles != null) {
            for (Map<UUID, List<Entity>> levelEntities : challengeHostiles.values()) {
                for (List<Entity> playerEntities : levelEntities.values()) {
                    for (Entity entity : playerEntities) {
                        if (entity.isAlive()) {
                            entity.discard();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one player the red-sky state, which is on while any ROJA challenge is active.
     */
    public static void syncRedSky(MinecraftServer server, ServerPlayer player) {
        if (ServerPlayNetworking.canSend(player, RuletaRedSkyPayload.TYPE)) {
            ServerPlayNetworking.send(player, new RuletaRedSkyPayload(isRedChallengeActive()));
        }
    }

    private static void syncRedSky(MinecraftServer server) {
        RuletaRedSkyPayload payload = new RuletaRedSkyPayload(isRedChallengeActive());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(player, RuletaRedSkyPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * True when any active timed or first-death challenge has the ROJA color.
     */
    private static boolean isRedChallengeActive() {
        return activeChallenges.keySet().stream().anyMatch(challenge -> challenge.color() == RuletaColor.ROJA);
    }

    /**
     * Only looks at activeChallenges, so it is false for permanent challenges; those are checked
     * through permanentChallenges.
     */
    public static boolean isChallengeActive(RuletaDesafio challenge) {
        return activeChallenges.containsKey(challenge);
    }

    private static void restoreContext(ActiveChallengeState state) {
        remainingTicks = state.remainingTicks;
        elapsedTicks = state.elapsedTicks;
        activeDurationSeconds = state.durationSeconds;
    }

    private static void storeContext(ActiveChallengeState state) {
        state.remainingTicks = remainingTicks;
        state.elapsedTicks = elapsedTicks;
        state.durationSeconds = activeDurationSeconds;
    }

    private static void tick(MinecraftServer server) {
        // Order of each tick: load data if needed, autosave, re-apply after a load, death
        // spectators, block recovery, bunker cleanup, permanent effects, the pending countdown,
        // then each active challenge.
        ensurePersistentChallengesLoaded(server);
        // The runtime is saved every 20 ticks, so a crash loses at most one second of timer
        // progress.
        if (++runtimeSaveTicks >= 20) {
            runtimeSaveTicks = 0;
            saveEventRuntime(server);
        }
        // Runs once after loading from disk. Each challenge's counters are loaded in turn to
        // restore storms and continuous effects. The shower either gets a new bunker, when none
        // was saved, or has its bedrock gate placed again.
        if (runtimeNeedsReapply && !activeChallenges.isEmpty()) {
            for (Map.Entry<RuletaDesafio, ActiveChallengeState> entry : activeChallenges.entrySet()) {
                activeChallenge = entry.getKey();
                restoreContext(entry.getValue());
                for (ServerLevel level : server.getAllLevels()) {
                    if (activeChallenge == RuletaDesafio.TORMENTA) {
                        beginStorm(level);
                    }
                    applyContinuousEffects(level);
                }
                if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS) {
                    if (meteorBunker == null) {
                        createMeteorBunker(server);
                        broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_shower_start",
                                meteorBunker.getX(), meteorBunker.getY(), meteorBunker.getZ(), Math.max(0, remainingTicks / 20));
                    } else if (meteorGateClosed) {
                        closeMeteorBunkerGate(server.overworld());
                    }
                }
            }
            runtimeNeedsReapply = false;
        }
        tickDeathSpectators(server);
        if (temporaryBlocksNeedRecovery) {
            recoverTemporaryBlocks(server);
        }
        tickMeteorBunkerCleanup(server);
        persistentTicks++;
        applyPermanentChallenges(server);

        // Counts the waiting challenge down and starts it at zero. On the tick a timed challenge
        // starts, tick returns after the moon check without ticking the other active challenges.
        if (pendingChallenge != null) {
            pendingTicks--;
            if (pendingTicks <= 0) {
                RuletaDesafio challengeToStart = pendingChallenge;
                int durationToStart = pendingDurationSeconds;
                pendingChallenge = null;
                pendingDurationSeconds = 0;
                pendingTicks = 0;
                start(server, challengeToStart, durationToStart);
                if (!challengeToStart.endsOnFirstDeath()) {
                    if (moonChallengeActive) {
                        applyMoonChallenge(server);
                    }
                    return;
                }
            } else if (!pendingChallenge.endsOnFirstDeath() || activeChallenges.isEmpty()) {
                if (moonChallengeActive) {
                    applyMoonChallenge(server);
                }
                if (activeChallenges.isEmpty()) {
                    return;
                }
            }
        }

        if (activeChallenges.isEmpty()) {
            if (moonChallengeActive) {
                applyMoonChallenge(server);
            }
            return;
        }

        // Iterates a copy, because ticking can remove challenges. The null check skips one removed
        // earlier in the same pass, for example by the moon clearing LUNA_TRAICIONERA.
        for (RuletaDesafio challenge : List.copyOf(activeChallenges.keySet())) {
            ActiveChallengeState state = activeChallenges.get(challenge);
            if (state == null) {
                continue;
            }
            activeChallenge = challenge;
            restoreContext(state);
            tickActiveChallenge(server);
            // Counters are stored back only if the challenge survived its tick. If it ended, the
            // static fields may already hold another challenge's values, and storing them would
            // overwrite that challenge.
            if (activeChallenges.containsKey(challenge)) {
                storeContext(activeChallenges.get(challenge));
            }
        }
        // Leaves the lowest-ordinal challenge loaded, so saves and event hooks between ticks see
        // one consistent set of counters.
        activeChallenge = activeChallenges.keySet().stream().findFirst().orElse(null);
        if (activeChallenge != null) {
            restoreContext(activeChallenges.get(activeChallenge));
        }

        if (server.getTickCount() % 20 == 0) {
            sendTimer(server);
        }
    }

    private static void tickActiveChallenge(MinecraftServer server) {
        // Remembered because applyMoonChallenge and clearActiveChallenge can switch
        // activeChallenge in the middle of this method.
        RuletaDesafio processingChallenge = activeChallenge;
        elapsedTicks++;
        // The meteor shower countdown freezes once the bunker gate has closed.
        if (!activeChallenge.endsOnFirstDeath() && !(activeChallenge == RuletaDesafio.LLUVIA_METEOROS && meteorGateClosed)) {
            remainingTicks--;
        }

        if (activeChallenge == RuletaDesafio.POZO_MORTAL) {
            restoreExpiredBlocks();
        }

        if (activeChallenge == RuletaDesafio.TORMENTA) {
            for (ServerLevel level : server.getAllLevels()) beginStorm(level);
        }

        // Continuous effects refresh when this challenge's elapsed ticks reach a multiple of 10.
        if (elapsedTicks % EFFECT_REFRESH_TICKS == 0) {
            for (ServerLevel level : server.getAllLevels()) applyContinuousEffects(level);
        }

        if (activeChallenge == RuletaDesafio.CREEPER_A_QUEMARROPA) applyPointBlankCreepers(server);

        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS) {
            tickMeteorShower(server);

            // When the shower's countdown reaches zero, the gate closes with bedrock and a
            // 2400-tick phase begins. remainingTicks is pinned at 0 and no longer decremented.
            if (!meteorGateClosed && remainingTicks <= 0) {
                meteorGateClosed = true;
                remainingTicks = 0;
                meteorPostCloseTicks = METEOR_POST_CLOSE_TICKS;
                closeMeteorBunkerGate(server.overworld());
                broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_gate_closing", 120);
                saveEventRuntime(server);
            }

            // After closing, outsiders take damage every 10 ticks, and the shower ends only when
            // the post-close countdown hits zero. The return skips the periodic and timed-end
            // steps below.
            if (meteorGateClosed) {
                if (elapsedTicks % METEOR_DAMAGE_INTERVAL_TICKS == 0) damagePlayersOutsideBunker(server);
                meteorPostCloseTicks = Math.max(0, meteorPostCloseTicks - 1);
                if (meteorPostCloseTicks == 0) {
                    openMeteorBunkerGate(server.overworld());
                    broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_gate_opened");
                    clearActiveChallenge(server);
                }
                return;
            }
        }

        // Damage falls strictly after the grace period, at elapsed 6100, 6200 and so on, because
        // 6000 itself fails the greater-than test.
        if (activeChallenge.isHeightChallenge() && elapsedTicks > HEIGHT_CHALLENGE_GRACE_TICKS
                && (elapsedTicks - HEIGHT_CHALLENGE_GRACE_TICKS) % HEIGHT_CHALLENGE_DAMAGE_INTERVAL_TICKS == 0) {
            for (ServerLevel level : server.getAllLevels()) damagePlayersWhoMissedHeightGoal(level);
        }

        if (activeChallenge == RuletaDesafio.LUNA_TRAICIONERA) {
            // applyMoonChallenge may clear LUNA_TRAICIONERA and load another challenge's counters.
            // If it is gone the method stops; otherwise its own counters are loaded again before
            // continuing.
            applyMoonChallenge(server);
            if (!activeChallenges.containsKey(processingChallenge)) return;
            activeChallenge = processingChallenge;
            restoreContext(activeChallenges.get(processingChallenge));
        }

        // The periodic interval comes from periodicIntervalTicks. Height, point-blank creeper and
        // meteor challenges run their own schedules instead.
        if (!activeChallenge.isHeightChallenge()
                && activeChallenge != RuletaDesafio.CREEPER_A_QUEMARROPA
                && activeChallenge != RuletaDesafio.LLUVIA_METEOROS
                && elapsedTicks % periodicIntervalTicks(activeChallenge) == 0) {
            for (ServerLevel level : server.getAllLevels()) applyPeriodicEffects(level);
        }

        // A timed challenge ends when its countdown reaches zero. The shower is excluded, because
        // it ends through the post-close countdown.
        if (remainingTicks <= 0 && !activeChallenge.endsOnFirstDeath()
                && activeChallenge != RuletaDesafio.LLUVIA_METEOROS) clearActiveChallenge(loadedServer);
    }

    private static void createMeteorBunker(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // A bunker left over from an earlier shower is rebuilt in place.
        if (meteorBunkerData.hasBunker() && meteorBunkerData.cleanupPending()) {
            // The saved coordinates are reused and cleanup is cancelled, so buildMeteorBunker can
            // use the saved original states instead of recording the bunker's own blocks as
            // originals.
            meteorBunker = new BlockPos(meteorBunkerData.bunkerX(), meteorBunkerData.bunkerY(), meteorBunkerData.bunkerZ());
            meteorBunkerData.setCleanupPending(false);
            buildMeteorBunker(level);
            return;
        }
        // Averages the positions of non-spectator players in the overworld. With none, the center
        // stays at 0, 0, so the site is searched around the world origin.
        double sumX = 0;
        double sumZ = 0;
        int players = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != level || player.isSpectator()) continue;
            sumX += player.getX();
            sumZ += player.getZ();
            players++;
        }
        if (players > 0) {
            sumX /= players;
            sumZ /= players;
        }
        meteorBunker = findFlatMeteorBunkerSite(level, sumX, sumZ);
        // A new shower always starts with the gate open. The bunker position is saved at once
        // through saveEventRuntime.
        meteorGateClosed = false;
        buildMeteorBunker(level);
        saveEventRuntime(server);
    }

    private static void tickMeteorBunkerCleanup(MinecraftServer server) {
        // Runs only when cleanup is pending, no shower is active, and saved bunker records exist.
        if (meteorBunkerData == null || !meteorBunkerData.cleanupPending()
                || isChallengeActive(RuletaDesafio.LLUVIA_METEOROS) || !meteorBunkerData.hasBunker()) return;

        ServerLevel level = server.overworld();
        BlockPos center = new BlockPos(meteorBunkerData.bunkerX(), meteorBunkerData.bunkerY(), meteorBunkerData.bunkerZ());
        // Wait until no player is near before removing the bunker.
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && player.distanceToSqr(
                    center.getX() + 0.5, center.getY(), center.getZ() + 0.5) <= 48.0 * 48.0) return;
        }

        for (BunkerBlockRecord record : meteorBunkerData.records()) {
            BlockPos position = BlockPos.of(record.position());
            // Only cells that still hold the generated state are reverted, so blocks changed by
            // players or explosions are left as they are.
            if (level.getBlockState(position).equals(record.generated())) {
                level.setBlock(position, record.original(), 3);
            }
        }
        // Clearing empties the records, so hasBunker becomes false and this method stops running.
        meteorBunkerData.clear();
        level.getDataStorage().scheduleSave();
    }

    private static BlockPos findFlatMeteorBunkerSite(ServerLevel level, double centerX, double centerZ) {
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        // Each of the 12 attempts picks a random point 192 to 256 blocks from the center. Points
        // outside the border or in unloaded chunks are skipped.
        for (int i = 0; i < METEOR_BUNKER_FLAT_SEARCH_ATTEMPTS; i++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            double distance = METEOR_BUNKER_MIN_DISTANCE
                    + level.getRandom().nextDouble() * (METEOR_BUNKER_MAX_DISTANCE - METEOR_BUNKER_MIN_DISTANCE);
            int x = (int) Math.floor(centerX + Math.cos(angle) * distance);
            int z = (int) Math.floor(centerZ + Math.sin(angle) * distance);
            BlockPos sample = new BlockPos(x, level.getMinY(), z);
            if (!level.getWorldBorder().isWithinBounds(sample) || !isChunkLoaded(level, sample)) continue;

            int centerY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            int minY = centerY;
            int maxY = centerY;
            int variation = 0;
            int liquidSamples = 0;
            boolean allLoaded = true;
            // Samples a 5 × 5 grid over the footprint, at x offsets -6, -3, 0, 3, 6 and z offsets
            // -4, -2, 0, 2, 4, reading surface heights and whether liquid lies under each sample.
            for (int offsetX = -6; offsetX <= 6; offsetX += 3) {
                for (int offsetZ = -4; offsetZ <= 4; offsetZ += 2) {
                    int sampleX = x + offsetX;
                    int sampleZ = z + offsetZ;
                    if (!isChunkLoaded(level, new BlockPos(sampleX, level.getMinY(), sampleZ))) {
                        allLoaded = false;
                        continue;
                    }
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, sampleX, sampleZ);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    variation += Math.abs(y - centerY);
                    if (!level.getFluidState(new BlockPos(sampleX, y - 1, sampleZ)).isEmpty()) liquidSamples++;
                }
            }
            // A candidate with any unloaded sample column is discarded rather than scored on
            // partial data.
            if (!allLoaded) continue;
            // Lower is flatter and drier.
            int score = (maxY - minY) * 100 + variation + liquidSamples * 500;
            // Keeps the lowest score seen. A site whose heights span 3 blocks, whose total
            // deviation from the center is 10 and which has 2 liquid samples scores 300 + 10 +
            // 1000 = 1310.
            if (score < bestScore) {
                bestScore = score;
                best = new BlockPos(x, centerY, z);
            }
        }
        // When every attempt was rejected, one random point at the same distance is used without
        // flatness checks. If that point is outside the border, the players' center is used
        // instead.
        if (best != null) return best;

        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        double distance = METEOR_BUNKER_MIN_DISTANCE + level.getRandom().nextDouble() * (METEOR_BUNKER_MAX_DISTANCE - METEOR_BUNKER_MIN_DISTANCE);
        int x = (int) Math.floor(centerX + Math.cos(angle) * distance);
        int z = (int) Math.floor(centerZ + Math.sin(angle) * distance);
        if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, level.getMinY(), z))) {
            x = (int) Math.floor(centerX);
            z = (int) Math.floor(centerZ);
        }
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    private static void buildMeteorBunker(ServerLevel level) {
        // A saved bunker at the same center is reused, so rebuilding does not record the bunker's
        // own blocks as originals and lose the real terrain.
        boolean canReuseSavedBunker = meteorBunkerData.hasBunker()
                && meteorBunkerData.bunkerX() == meteorBunker.getX()
                && meteorBunkerData.bunkerY() == meteorBunker.getY()
                && meteorBunkerData.bunkerZ() == meteorBunker.getZ()
                && !meteorBunkerData.records().isEmpty();
        if (!canReuseSavedBunker) {
            List<BunkerBlockRecord> records = new ArrayList<>();
            int halfWidth = METEOR_BUNKER_HALF_WIDTH;
            int halfDepth = METEOR_BUNKER_HALF_DEPTH;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                for (int z = -halfDepth; z <= halfDepth; z++) {
                    for (int y = 0; y < METEOR_BUNKER_HEIGHT; y++) {
                        BlockPos position = meteorBunker.offset(x, y, z);
                        BlockState state = meteorBunkerBlockState(x, y, z);
                        BlockState original = level.getBlockState(position);
                        // Cells that already hold their target state are not recorded, so they are
                        // neither placed nor restored.
                        if (!original.equals(state)) records.add(new BunkerBlockRecord(position.asLong(), original, state));
                    }
                }
            }
            // The records are saved before any block is changed, so a crash mid-build can still be
            // undone on a later cleanup.
            meteorBunkerData.setBunker(meteorBunker, records);
            level.getDataStorage().scheduleSave();
        }
        // Every recorded cell is set to its generated state, including on reuse, which also
        // repairs a damaged bunker.
        for (BunkerBlockRecord record : meteorBunkerData.records()) {
            level.setBlock(BlockPos.of(record.position()), record.generated(), 3);
        }
    }

    // Floor, ceiling, lanterns and walls with a doorway on the negative Z side.
    private static BlockState meteorBunkerBlockState(int x, int y, int z) {
        // Layer 0 is the floor and layer 7 the roof. Five sea lanterns hang in layer 6, at (±4,
        // ±3) and at the center. Interior cells become air, clearing terrain inside. The doorway
        // at z -5 is 3 wide by 3 high, y 1 to 3, since layer 0 is handled first. Polished
        // deepslate marks the corners and the door posts at |x| = 2 up to y 4.
        if (y == 0) return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        if (y == 7) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (y == 6
                && (Math.abs(x) == 4 && Math.abs(z) == 3
                || x == 0 && z == 0)) return Blocks.SEA_LANTERN.defaultBlockState();

        boolean wall = Math.abs(x) == METEOR_BUNKER_HALF_WIDTH || Math.abs(z) == METEOR_BUNKER_HALF_DEPTH;
        boolean gate = z == METEOR_BUNKER_GATE_Z
                && Math.abs(x) <= 1
                && y <= 3;
        if (!wall || gate) return Blocks.AIR.defaultBlockState();

        if (Math.abs(x) == METEOR_BUNKER_HALF_WIDTH && Math.abs(z) == METEOR_BUNKER_HALF_DEPTH) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        if (z == METEOR_BUNKER_GATE_Z && Math.abs(x) == 2
                && y <= 4) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        return y == 1 || y == 6
                ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void closeMeteorBunkerGate(ServerLevel level) {
        // Fills the 3 × 3 doorway (x -1..1, y 1..3) with bedrock. Bedrock has a negative destroy
        // speed, so carveMeteorCrater skips it.
        if (meteorBunker == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlock(meteorBunker.offset(x, y, METEOR_BUNKER_GATE_Z),
                        Blocks.BEDROCK.defaultBlockState(), 3);
            }
        }
    }

    private static void openMeteorBunkerGate(ServerLevel level) {
        // Clears the same 3 × 3 doorway cells to air.
        if (meteorBunker == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlock(meteorBunker.offset(x, y, METEOR_BUNKER_GATE_Z),
                        Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private static boolean isProtectedMeteorBunkerBlock(LevelAccessor world, BlockPos position) {
        // Uses the saved coordinates rather than meteorBunker, so protection still holds while
        // cleanup is pending after meteorBunker has been set to null. The box matches the built
        // footprint: x ±7, z ±5, y from the floor up to 7 above it.
        return (isChallengeActive(RuletaDesafio.LLUVIA_METEOROS)
                || meteorBunkerData != null && meteorBunkerData.cleanupPending())
                && world instanceof ServerLevel level
                && level == level.getServer().overworld()
                && meteorBunkerData != null
                && position.getX() >= meteorBunkerData.bunkerX() - METEOR_BUNKER_HALF_WIDTH
                && position.getX() <= meteorBunkerData.bunkerX() + METEOR_BUNKER_HALF_WIDTH
                && position.getZ() >= meteorBunkerData.bunkerZ() - METEOR_BUNKER_HALF_DEPTH
                && position.getZ() <= meteorBunkerData.bunkerZ() + METEOR_BUNKER_HALF_DEPTH
                && position.getY() >= meteorBunkerData.bunkerY()
                && position.getY() < meteorBunkerData.bunkerY() + METEOR_BUNKER_HEIGHT;
    }

    private static void tickMeteorShower(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Drops shockwave wrappers whose entity is no longer alive.
        for (int i = meteorShockwaves.size() - 1; i >= 0; i--) {
            if (!meteorShockwaves.get(i).isAlive()) meteorShockwaves.remove(i);
        }

        // Counts down to the next launch and resets to 100 after each spawnMeteor call, whether or
        // not a meteor was placed.
        if (--meteorSpawnTicks <= 0) {
            spawnMeteor(level);
            meteorSpawnTicks = METEOR_INTERVAL_TICKS;
        }

        for (int i = meteorStrikes.size() - 1; i >= 0; i--) {
            MeteorStrike meteor = meteorStrikes.get(i);
            // The fire trail follows the center block every tick. Flame and smoke particles are
            // sent only on ticks where ticksUntilImpact is a multiple of 3.
            meteor.updateFireTrail();
            double x = meteor.centerEntity().getX();
            double y = meteor.centerEntity().getY();
            double z = meteor.centerEntity().getZ();
            if (meteor.ticksUntilImpact % 3 == 0) {
                meteor.level().sendParticles(ParticleTypes.FLAME, x, y, z, 42, 3.0, 3.0, 3.0, 0.08);
                for (int ring = 0; ring < 8; ring++) {
                    double angle = Math.PI * 2 * ring / 8.0;
                    double px = x + Math.cos(angle) * 3.2;
                    double pz = z + Math.sin(angle) * 3.2;
                    double py = y + Math.sin(angle * 2.0 + meteor.ticksUntilImpact * 0.08);
                    meteor.level().sendParticles(ParticleTypes.FLAME, px, py, pz, 6, 0.45, 0.8, 0.45, 0.04);
                }
                // A 60-block column of particles above the meteor, at 4-block steps from 4 to 60.
                for (int trail = 1; trail <= 15; trail++) {
                    double py = y + trail * 4.0;
                    meteor.level().sendParticles(ParticleTypes.FLAME, x, py, z, 4, 1.1, 0.8, 1.1, 0.02);
                    meteor.level().sendParticles(ParticleTypes.LARGE_SMOKE, x, py, z, 2, 0.8, 0.7, 0.8, 0.01);
                }
            }
            // A meteor detonates when its center block lands or is removed, or after 140 ticks.
            // Its entities are discarded before the explosion.
            if (meteor.centerEntity().onGround() || !meteor.centerEntity().isAlive() || --meteor.ticksUntilImpact <= 0) {
                meteor.discard();
                detonateMeteor(meteor);
                meteorStrikes.remove(i);
            }
        }
    }

    private static void detonateMeteor(MeteorStrike meteor) {
        ServerLevel level = meteor.level();
        double x = meteor.centerEntity().getX();
        // The explosion height comes from the landing position chosen at spawn time, not from the
        // falling block, so a timed-out meteor still blows up at ground level.
        double y = meteor.position().getY();
        double z = meteor.centerEntity().getZ();
        AABB itemArea = new AABB(
                x - 24.0, y - 24.0, z - 24.0,
                x + 24.0, y + 24.0, z + 24.0);
        // Items already lying around survive; drops created by the impact are removed.
        Set<UUID> itemsBeforeImpact = new HashSet<>();
        // Records the items already in a 48-block cube before the blast, so only drops created by
        // the blast are removed afterward.
        for (ItemEntity item : level.getEntities(EntityType.ITEM, itemArea, item -> true)) itemsBeforeImpact.add(item.getUUID());
        applyMeteorShockwave(level, x, y, z);
        // Limits block destruction to a 21-block sphere that excludes bunker blocks, and entity
        // damage to a 24-block sphere that excludes players inside the bunker. Both also keep the
        // vanilla checks.
        ExplosionDamageCalculator damageCalculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldBlockExplode(Explosion explosion, BlockGetter reader, BlockPos position, BlockState state, float power) {
                double dx = position.getX() + 0.5 - x;
                double dy = position.getY() + 0.5 - y;
                double dz = position.getZ() + 0.5 - z;
                boolean inside = dx * dx + dy * dy + dz * dz <= METEOR_BLOCK_DESTRUCTION_RADIUS * METEOR_BLOCK_DESTRUCTION_RADIUS;
                return inside && !isProtectedMeteorBunkerBlock(level, position) && super.shouldBlockExplode(explosion, reader, position, state, power);
            }

            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                double dx = entity.getX() - x;
                double dy = entity.getY() - y;
                double dz = entity.getZ() - z;
                boolean inside = dx * dx + dy * dy + dz * dz <= METEOR_DAMAGE_RADIUS * METEOR_DAMAGE_RADIUS;
                return inside
                        && (!(entity instanceof ServerPlayer player) || !isInsideMeteorBunker(level, player))
                        && super.shouldDamageEntity(explosion, entity);
            }
        };
        // No attacker entity, fire disabled, and Level.ExplosionInteraction.NONE, with the
        // calculator above deciding which blocks and entities are affected.
        level.explode(null, Explosion.getDefaultDamageSource(level, null), damageCalculator, x, y, z, METEOR_EXPLOSION_POWER, false, Level.ExplosionInteraction.NONE);
        // The crater is carved after the explosion, so blocks the blast missed inside the rim are
        // cleared as well.
        carveMeteorCrater(level, x, y, z);
        for (ItemEntity item : level.getEntities(EntityType.ITEM, itemArea, item -> !itemsBeforeImpact.contains(item.getUUID()))) {
            item.discard();
        }
        spreadVanillaMeteorExplosionVisual(level, x, y, z);
        level.playSound(null, meteor.position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.0F, 0.55F);
        level.playSound(null, meteor.position(), RuletaSounds.METEOR_IMPACT, SoundSource.HOSTILE, 8.0F, 1.0F);
        MeteorShockwaveEntity shockwave = new MeteorShockwaveEntity(MeteorShockwaveEntity.TYPE, level);
        shockwave.setPos(x, y, z);
        shockwave.setBoundingBox(shockwave.getBoundingBox().inflate(50.0));
        // The shockwave is tracked only when it was added to the level; otherwise it is discarded.
        if (level.addFreshEntity(shockwave)) meteorShockwaves.add(new MeteorShockwave(shockwave));
        else shockwave.discard();
    }

    public static boolean hasPermanentChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        return !permanentChallenges.isEmpty();
    }

    private static void ensurePersistentChallengesLoaded(MinecraftServer server) {
        // Compares by identity, so the loading below runs once per server object.
        if (loadedServer == server) {
            return;
        }
        // The in-memory block maps hold ServerLevel objects of an earlier server, so they are
        // cleared before loading. Saved records stay and are recovered on the next tick through
        // the recovery flag.
        pendingTemporaryBlocks.clear();
        temporaryBlocks.clear();
        SavedDataStorage storage = server.overworld().getDataStorage();
        RuletaServerConfig.load();
        persistentChallengeData = storage.computeIfAbsent(PERSISTENT_CHALLENGE_DATA_TYPE);
        temporaryBlockData = storage.computeIfAbsent(TEMPORARY_BLOCK_DATA_TYPE);
        meteorBunkerData = storage.computeIfAbsent(METEOR_BUNKER_DATA_TYPE);
        deathSpectatorData = storage.computeIfAbsent(DEATH_SPECTATOR_DATA_TYPE);
        eventRuntimeData = storage.computeIfAbsent(EVENT_RUNTIME_DATA_TYPE);
        temporaryBlocksNeedRecovery = true;
        permanentChallenges.clear();
        nextPermanentEffectTicks.clear();
        lethalTrapContacts.clear();
        boolean removedRetiredChallenges = false;
        // Saved ids that are unknown or no longer NARANJA are dropped, and the cleaned list is
        // saved.
        for (String id : persistentChallengeData.challengeIds()) {
            RuletaDesafio challenge = RuletaDesafio.fromId(id);
            if (challenge != null && challenge.color() == RuletaColor.NARANJA) {
                permanentChallenges.add(challenge);
            } else {
                persistentChallengeData.remove(id);
                removedRetiredChallenges = true;
            }
        }
        if (removedRetiredChallenges) {
            persistentChallengeData.setDirty();
            storage.scheduleSave();
        }
        // loadedServer is set before restoreEventRuntime, which reads eventRuntimeData.
        // saveEventRuntime accepts calls only for this server.
        loadedServer = server;
        persistentTicks = 0L;
        restoreEventRuntime(server);
    }

    private static void carveMeteorCrater(ServerLevel level, double impactX, double impactY, double impactZ) {
        // Clears a roughly circular pit. At the center the depth is 2 + round(8 × 1) = 10; at 0.6
        // of the local radius the profile is sqrt(1 - 0.36) = 0.8, so the depth is 2 + round(6.4)
        // = 8. Each column is cleared from that floor up to just under its surface.
        int centerX = (int) Math.floor(impactX);
        int centerY = (int) Math.floor(impactY);
        int centerZ = (int) Math.floor(impactZ);
        int radius = METEOR_BLOCK_DESTRUCTION_RADIUS;
        int maxRadius = radius + METEOR_CRATER_EDGE_VARIATION;
        // Three random phases give each crater a different wavy rim. The sine terms with 3, 7 and
        // 11 lobes change the radius by up to ±4 blocks.
        double phaseOne = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
        double phaseTwo = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
        double phaseThree = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);

        for (int offsetX = -maxRadius; offsetX <= maxRadius; offsetX++) {
            for (int offsetZ = -maxRadius; offsetZ <= maxRadius; offsetZ++) {
                double distance = Math.sqrt((offsetX * offsetX) + (offsetZ * offsetZ));
                if (distance > maxRadius) {
                    continue;
                }
                double angle = Math.atan2(offsetZ, offsetX);
                double edgeVariation = 2.2 * Math.sin(angle * 3.0 + phaseOne)
                    + 1.2 * Math.sin(angle * 7.0 + phaseTwo)
                    + 0.6 * Math.sin(angle * 11.0 + phaseThree);
                double localRadius = radius + edgeVariation;
                if (distance > localRadius) {
                    continue;
                }
                int x = centerX + offsetX;
                int z = centerZ + offsetZ;
                BlockPos column = new BlockPos(x, centerY, z);
                // Columns in unloaded chunks are skipped, not loaded.
                if (!isChunkLoaded(level, column)) {
                    continue;
                }
                double craterProfile = Math.sqrt(1.0 - (distance * distance) / (localRadius * localRadius));
                int depth = 2 + (int) Math.round(METEOR_CRATER_MAX_DEPTH * craterProfile);
                int floorY = Math.max(level.getMinY(), centerY - depth);
                int surfaceY = Math.min(level.getMaxY() - 1, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1);
                for (int y = floorY; y <= surfaceY; y++) {
                    BlockPos position = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(position);
                    // Air is left alone. Unbreakable blocks, whose destroy speed is negative, and
                    // protected bunker blocks are kept.
                    if (!state.isAir() && !(state.getDestroySpeed(level, position) < 0.0F)
                        && !isProtectedMeteorBunkerBlock(level, position)) {
                        level.setBlock(position, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    private static void spreadVanillaMeteorExplosionVisual(
        ServerLevel level,
        double impactX,
        double impactY,
        double impactZ
    ) {
        // Three rings of explosion emitters: 8 at 7 blocks, 16 at 14 blocks and 24 at 21 blocks,
        // since the radius is 21 × (ring + 1) / 3.
        int[] emittersPerRing = {8, 16, 24};
        for (int ring = 0; ring < emittersPerRing.length; ring++) {
            int emitters = emittersPerRing[ring];
            double visualRadius = METEOR_BLOCK_DESTRUCTION_RADIUS * (ring + 1.0) / emittersPerRing.length;
            for (int index = 0; index < emitters; index++) {
                double angle = Math.PI * 2.0 * index / emitters;
                level.sendParticles(
                    ParticleTypes.EXPLOSION_EMITTER,
                    impactX + Math.cos(angle) * visualRadius,
                    impactY + 0.5,
                    impactZ + Math.sin(angle) * visualRadius,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
                );
            }
        }
    }

    private static void applyMeteorShockwave(ServerLevel level, double impactX, double impactY, double impactZ) {
        // Spectators, dying players and players inside the bunker are spared. Everyone within 48
        // blocks is pushed away from the impact, and those within 24 blocks are also hurt.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isDeadOrDying() || isInsideMeteorBunker(level, player)) {
                continue;
            }
            double deltaX = player.getX() - impactX;
            double deltaY = player.getY() - impactY;
            double deltaZ = player.getZ() - impactZ;
            double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
            if (distance >= METEOR_SONIC_RADIUS) {
                continue;
            }
            if (distance < METEOR_DAMAGE_RADIUS) {
                // Damage falls off linearly: 40 × (1 - distance / 24). At 12 blocks a player takes
                // 20.
                double damageIntensity = 1.0 - (distance / METEOR_DAMAGE_RADIUS);
                float damage = (float) (40.0 * damageIntensity);
                if (damage > 0.0F) {
                    player.hurtServer(level, level.damageSources().explosion(null), damage);
                }
            }
            // At 12 blocks the shockwave intensity is 1 - 12/48 = 0.75, so the push is 1.35
            // horizontally away from the impact and 0.3375 upward.
            double shockwaveIntensity = 1.0 - (distance / METEOR_SONIC_RADIUS);
            double horizontalDistance = Math.sqrt((deltaX * deltaX) + (deltaZ * deltaZ));
            // A player directly above or below the impact has no horizontal direction to push
            // along, so only the damage applies.
            if (horizontalDistance > 0.001) {
                player.push(
                    deltaX / horizontalDistance * 1.8 * shockwaveIntensity,
                    0.45 * shockwaveIntensity,
                    deltaZ / horizontalDistance * 1.8 * shockwaveIntensity
                );
                // The server sends the new velocity to the client only when hurtMarked is set.
                player.hurtMarked = true;
            }
        }
    }

    private static void spawnMeteor(ServerLevel level) {
        if (meteorBunker == null) {
            return;
        }
        // Targets are exposed, living, non-spectator players in this level.
        List<ServerPlayer> targets = level.players().stream()
            .filter(player -> !player.isSpectator() && !player.isDeadOrDying() && !isInsideMeteorBunker(level, player))
            .toList();
        // Makes up to 8 attempts. Each picks a random target, then a point 18 to 80 blocks from
        // that player, or 32 to 96 blocks from the bunker when no one is exposed. A rejected point
        // moves on to the next attempt.
        for (int attempt = 0; attempt < 8; attempt++) {
            ServerPlayer target = targets.isEmpty() ? null : targets.get(level.getRandom().nextInt(targets.size()));
            double originX = target == null ? meteorBunker.getX() : target.getX();
            double originZ = target == null ? meteorBunker.getZ() : target.getZ();
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = target == null
                ? 32.0 + level.getRandom().nextDouble() * 64.0
                : 18.0 + level.getRandom().nextDouble() * 62.0;
            int x = (int) Math.round(originX + Math.cos(angle) * distance);
            int z = (int) Math.round(originZ + Math.sin(angle) * distance);
            BlockPos column = new BlockPos(x, level.getMinY(), z);
            if (!level.getWorldBorder().isWithinBounds(column) || !isChunkLoaded(level, column)) {
                continue;
            }
            BlockPos landing = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            double bunkerDeltaX = landing.getX() - meteorBunker.getX();
            double bunkerDeltaZ = landing.getZ() - meteorBunker.getZ();
            if (bunkerDeltaX * bunkerDeltaX + bunkerDeltaZ * bunkerDeltaZ < METEOR_BUNKER_BLAST_CLEARANCE * METEOR_BUNKER_BLAST_CLEARANCE) {
                continue;
            }
            // Spawns 180 blocks above the landing point, but no higher than 8 below the top of the
            // world.
            int spawnY = Math.min(level.getMaxY() - 8, landing.getY() + 180);
            BlockPos spawn = new BlockPos(landing.getX(), spawnY, landing.getZ());
            if (!isChunkLoaded(level, spawn)) {
                continue;
            }

            List<FallingBlockEntity> meteorBlocks = new ArrayList<>();
            List<Display.BlockDisplay> fireTrail = createMeteorFireTrail(level, spawn);
            FallingBlockEntity centerEntity = null;
            // Builds a rock ball from every offset with x² + y² + z² ≤ 9, which is 123 falling
            // blocks in loaded chunks. About one in four is magma and the rest basalt.
            for (int offsetX = -3; offsetX <= 3; offsetX++) {
                for (int offsetY = -3; offsetY <= 3; offsetY++) {
                    for (int offsetZ = -3; offsetZ <= 3; offsetZ++) {
                        if (offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ > 9) {
                            continue;
                        }
                        BlockPos blockPosition = spawn.offset(offsetX, offsetY, offsetZ);
                        if (!isChunkLoaded(level, blockPosition)) {
                            continue;
                        }
                        BlockState rock = level.getRandom().nextInt(4) == 0
                            ? Blocks.MAGMA_BLOCK.defaultBlockState()
                            : Blocks.BASALT.defaultBlockState();
                        FallingBlockEntity meteorBlock = FallingBlockEntity.fall(level, blockPosition, rock);
                        if (meteorBlock == null) {
                            continue;
                        }
                        // Meteor blocks leave no item drops when they break or land.
                        meteorBlock.dropItem = false;
                        meteorBlock.disableDrop();
                        meteorBlock.setDeltaMovement(0.0, -1.8, 0.0);
                        meteorBlocks.add(meteorBlock);
                        // The block at offset 0, 0, 0 is the center the code follows. If it could
                        // not be created, the first block in the list is used.
                        if (offsetX == 0 && offsetY == 0 && offsetZ == 0) {
                            centerEntity = meteorBlock;
                        }
                    }
                }
            }

            // When no rock block could be created, the fire trail is discarded and the next
            // attempt is made.
            if (meteorBlocks.isEmpty()) {
                for (Display.BlockDisplay display : fireTrail) {
                    display.discard();
                }
                continue;
            }
            if (centerEntity == null) {
                centerEntity = meteorBlocks.get(0);
            }
            meteorStrikes.add(new MeteorStrike(level, landing.immutable(), meteorBlocks, centerEntity, fireTrail, METEOR_FLIGHT_TICKS));
            // Flight time is estimated at 1.95 blocks per tick. 180 blocks gives about 92 ticks,
            // or 4.6 seconds, so the pitch is 4.6 / 4.6 = 1.0. Pitch is clamped between 0.6 and
            // 1.6, and the estimate is at least 1.5 seconds.
            double estimatedFlightSeconds = Math.max(1.5, ((spawn.getY() - landing.getY()) / 1.95) / 20.0);
            float incomingPitch = (float) Math.max(0.6, Math.min(1.6, 4.6 / estimatedFlightSeconds));
            level.playSound(null, landing, RuletaSounds.METEOR_INCOMING, SoundSource.HOSTILE, 6.0F, incomingPitch);
            return;
        }
    }

    private static List<Display.BlockDisplay> createMeteorFireTrail(ServerLevel level, BlockPos spawn) {
        // Creates the 54 fire displays with no gravity, positioned around the spawn point.
        // Displays that fail to enter the level are discarded and left out of the list.
        List<Display.BlockDisplay> displays = new ArrayList<>();
        int displayCount = METEOR_FIRE_TRAIL_STRANDS * METEOR_FIRE_TRAIL_SEGMENTS;
        for (int index = 1; index <= displayCount; index++) {
            Display.BlockDisplay display = EntityType.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (display == null) {
                continue;
            }
            display.setBlockState(Blocks.FIRE.defaultBlockState());
            display.setNoGravity(true);
            updateMeteorFireTrailDisplay(display, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, index);
            if (level.addFreshEntity(display)) {
                displays.add(display);
            } else {
                display.discard();
            }
        }
        return displays;
    }

    private static void updateMeteorFireTrailDisplay(
        Display.BlockDisplay display,
        double meteorX,
        double meteorY,
        double meteorZ,
        int index
    ) {
        // Index 1..54 maps to strand 0..2 and segment 1..18; index 20 gives zero-based 19, so
        // strand 1, segment 2. Strands start 120° apart and twist 0.48 radians per segment.
        // Segment s sits 3.2 × s above the meteor, up to 57.6 blocks, at a radius of 2.4 ± 0.55.
        int zeroBasedIndex = index - 1;
        int strand = zeroBasedIndex / METEOR_FIRE_TRAIL_SEGMENTS;
        int segment = (zeroBasedIndex % METEOR_FIRE_TRAIL_SEGMENTS) + 1;
        double angle = Math.PI * 2.0 * strand / METEOR_FIRE_TRAIL_STRANDS + segment * 0.48;
        double radius = 2.4 + 0.55 * Math.sin(segment * 0.7 + strand);
        display.setPos(
            meteorX + Math.cos(angle) * radius,
            meteorY + segment * 3.2,
            meteorZ + Math.sin(angle) * radius
        );
    }

    private static boolean damagePlayersOutsideBunker(MinecraftServer server) {
        // Every level is checked. isInsideMeteorBunker is false outside the overworld, so exposed
        // players in other dimensions take the 6 damage too.
        boolean exposedPlayersRemain = false;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator() || player.isDeadOrDying() || isInsideMeteorBunker(level, player)) {
                    continue;
                }
                if (elapsedTicks % METEOR_DAMAGE_INTERVAL_TICKS == 0) {
                    player.hurtServer(level, level.damageSources().generic(), 6.0F);
                }
                if (player.isAlive() && !player.isSpectator()) {
                    exposedPlayersRemain = true;
                }
            }
        }
        return exposedPlayersRemain;
    }

    private static boolean isInsideMeteorBunker(ServerLevel level, ServerPlayer player) {
        // The bounds are measured from the center of the bunker's center block. X must be within
        // 6.5 and Z within 4.5, which spans the interior cells -6..6 and -4..4 inside the walls.
        // Feet must be between the floor and 7 blocks above it.
        return level == level.getServer().overworld()
            && meteorBunker != null
            && Math.abs(player.getX() - (meteorBunker.getX() + 0.5)) <= 6.5
            && Math.abs(player.getZ() - (meteorBunker.getZ() + 0.5)) <= 4.5
            && player.getY() >= meteorBunker.getY()
            && player.getY() <= meteorBunker.getY() + METEOR_BUNKER_HEIGHT - 1.0;
    }

    private static void broadcastMeteorMessage(MinecraftServer server, String key, Object... arguments) {
        Component message = Component.translatable(key, arguments);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    private static int periodicIntervalTicks(final RuletaDesafio challenge) {
        // Base intervals in ticks, scaled by the config's eventIntervalPercent, rounded, and never
        // below 10. ZOMBIES_ROJOS's 30 becomes 15 at 50% and is raised from 6 to 10 at 20%.
        final int baseInterval =
            switch (challenge) {
            case CAZA_MORADA -> 160;
            case EXPLOSIONES_MORADAS -> 200;
            case PHANTOMS_GLOBALES -> 200;
            case BRUJAS_GLOBALES -> 140;
            case BLAZES_MORADOS -> 100;
            case ZOMBIES_ROJOS -> 30;
            case VINDICADOR -> 160;
            case ESQUELETOS_ROJOS -> 50;
            case ARAÑAS_ROJAS -> 60;
            case CREEPER_CARGADO -> 160;
            case YUNQUE -> 160;
            case SAQUEADORES_GLOBALES -> 100;
            case PURGA_INVENTARIO -> 300;
            case DROP_NUTRIA -> 300;
            case TORMENTA -> 200;
            case LLUVIA_PAN -> 20;
            case LLUVIA_EXPERIENCIA -> 20;
            case VIENTO_GLOBAL -> WIND_GUST_INTERVAL_TICKS;
            case POZO_MORTAL -> 100;
            case POCION_RUSA -> 100;
            case TELETRANSPORTE -> TELEPORT_INTERVAL_TICKS;
            case INTERCAMBIO_POSICIONES -> POSITION_SWAP_INTERVAL_TICKS;
            case MOCHILA_CAOTICA -> 200;
            default -> 100;
        };
        return Math.max(10, (int) Math.round(baseInterval * RuletaServerConfig.eventIntervalPercent() / 100.0));
    }

    private static void restoreEventRuntime(MinecraftServer server) {
        activeChallenges.clear();
        // Negative saved counters load as 0, so a first-death challenge's -1 remaining becomes 0.
        // Those challenges never decrement or test their countdown. Ids rejected by
        // runtimeChallenge are skipped.
        for (ActiveChallengeRecord record : eventRuntimeData.activeChallenges()) {
            RuletaDesafio challenge = runtimeChallenge(record.challengeId());
            if (challenge != null) {
                activeChallenges.put(challenge, new ActiveChallengeState(Math.max(0, record.remainingTicks()),
                        Math.max(0, record.elapsedTicks()), record.durationSeconds()));
            }
        }
        if (activeChallenges.isEmpty()) {
            // The single-challenge fields are used only when the active_events list gave no
            // challenge.
            RuletaDesafio legacyChallenge = runtimeChallenge(eventRuntimeData.activeChallengeId);
            if (legacyChallenge != null) {
                activeChallenges.put(legacyChallenge, new ActiveChallengeState(Math.max(0, eventRuntimeData.remainingTicks),
                        Math.max(0, eventRuntimeData.elapsedTicks), eventRuntimeData.activeDurationSeconds));
            }
        }
        // The lowest-ordinal challenge is loaded into the static counters, or zeros when none are
        // active.
        activeChallenge = activeChallenges.keySet().stream().findFirst().orElse(null);
        ActiveChallengeState activeState = activeChallenge == null ? null : activeChallenges.get(activeChallenge);
        if (activeState == null) {
            remainingTicks = 0;
            elapsedTicks = 0;
            activeDurationSeconds = 0;
        } else {
            restoreContext(activeState);
        }

        pendingChallenge = runtimeChallenge(eventRuntimeData.pendingChallengeId);
        pendingDurationSeconds = pendingChallenge == null ? 0 : eventRuntimeData.pendingDurationSeconds;
        pendingTicks = pendingChallenge == null ? 0 : Math.max(0, eventRuntimeData.pendingTicks);
        // The moon flag is on if it was saved on or if LUNA_TRAICIONERA is among the loaded
        // challenges.
        moonChallengeActive = eventRuntimeData.moonChallengeActive || activeChallenges.containsKey(RuletaDesafio.LUNA_TRAICIONERA);

        MeteorRuntimeData meteorData = eventRuntimeData.meteorRuntimeData();
        // Bunker state is restored only while the shower is active and a bunker was saved, meaning
        // bunkerY is not 0. Otherwise the reapply step on the first tick builds a new bunker.
        if (activeChallenges.containsKey(RuletaDesafio.LLUVIA_METEOROS) && meteorData.bunkerY() != 0) {
            meteorBunker = new BlockPos(meteorData.bunkerX(), meteorData.bunkerY(), meteorData.bunkerZ());
            // The spawn countdown is at least 1, so the next tick's decrement launches a meteor at
            // the latest on that tick.
            meteorSpawnTicks = Math.max(1, meteorData.spawnTicks());
            meteorGateClosed = meteorData.gateClosed();
            meteorPostCloseTicks = meteorGateClosed
                    ? (meteorData.postCloseTicks() > 0 ? meteorData.postCloseTicks() : METEOR_POST_CLOSE_TICKS)
                    : 0;
        } else {
            meteorBunker = null;
            meteorSpawnTicks = 0;
            meteorGateClosed = false;
            meteorPostCloseTicks = 0;
        }
        // Meteors in flight are not saved, so none is tracked after a load.
        meteorStrikes.clear();

        previousWeather.clear();
        for (EventWeatherRecord record : eventRuntimeData.weatherRecords()) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
            if (level != null) {
                previousWeather.put(level, new WeatherState(record.rainLevel(), record.thunderLevel()));
            }
        }
        // Re-application is needed only when some challenge was restored.
        runtimeNeedsReapply = !activeChallenges.isEmpty();
        runtimeSaveTicks = 0;
    }

    private static RuletaDesafio runtimeChallenge(String challengeId) {
        // Returns null for unknown ids, daily missions and NARANJA challenges, which are not timed
        // and must not enter activeChallenges.
        RuletaDesafio challenge = RuletaDesafio.fromId(challengeId);
        return challenge == null || challenge.isDailyMission() || challenge.color() == RuletaColor.NARANJA
                ? null
                : challenge;
    }

    private static void saveEventRuntime(MinecraftServer server) {
        // Ignores calls for any server other than the loaded one, including calls made before the
        // first load.
        if (loadedServer != server || eventRuntimeData == null) {
            return;
        }

        // The single-challenge fields are written from whichever challenge is currently loaded,
        // next to the full active_events list built from activeChallenges.
        eventRuntimeData.update(activeChallenge == null ? "" : activeChallenge.id(),
                remainingTicks, elapsedTicks, activeDurationSeconds,
                pendingChallenge == null ? "" : pendingChallenge.id(), pendingDurationSeconds, pendingTicks,
                moonChallengeActive,
                previousWeather.entrySet().stream()
                        .map(entry -> new EventWeatherRecord(entry.getKey().dimension().identifier(),
                                entry.getValue().rainLevel(), entry.getValue().thunderLevel()))
                        .toList(),
                meteorBunker == null
                        ? new MeteorRuntimeData(0, 0, 0, 0, false, 0)
                        : new MeteorRuntimeData(meteorBunker.getX(), meteorBunker.getY(), meteorBunker.getZ(),
                        meteorSpawnTicks, meteorGateClosed, meteorPostCloseTicks),
                activeChallenges.entrySet().stream()
                        .map(entry -> new ActiveChallengeRecord(entry.getKey().id(), entry.getValue().remainingTicks,
                                entry.getValue().elapsedTicks, entry.getValue().durationSeconds))
                        .toList());
        eventRuntimeData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
    }

    /**
     * Marks the death data dirty and asks for a save. Callers use it after every record change.
     */
    private static void saveDeathSpectatorData(MinecraftServer server) {
        deathSpectatorData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
    }

    private static void syncDeathSpectatorStatus(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, RuletaDeathSpectatorPayload.TYPE)) {
            return;
        }
        // Sends inactive with 0 seconds when the feature is off, the player has no record, the
        // record is a ritual, or its timer has not started. Otherwise seconds round up as (ms +
        // 999) / 1000, so 1500 ms shows 2.
        DeathSpectatorRecord record = RuletaServerConfig.deathSpectatorEnabled()
                ? deathSpectatorData.get(player.getUUID()) : null;
        int remainingSeconds = record == null || record.selfRitualAvailable() || record.releaseAtMillis() <= 0
                ? 0
                : (int) Math.max(0L, (record.releaseAtMillis() - System.currentTimeMillis() + 999L) / 1000L);
        ServerPlayNetworking.send(player,
                new RuletaDeathSpectatorPayload(remainingSeconds > 0, remainingSeconds));
    }

    public static List<ServerPlayer> deathSpectatorPlayers(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        if (!RuletaServerConfig.deathSpectatorEnabled()) {
            return List.of();
        }
        // Lists online, living spectator players whose timer has started and who are not in a
        // ritual.
        return deathSpectatorData.records().stream()
                .filter(record -> !record.selfRitualAvailable() && record.releaseAtMillis() > 0)
                .map(record -> server.getPlayerList().getPlayer(record.playerId()))
                .filter(player -> player != null
                        && !player.isDeadOrDying()
                        && player.gameMode() == GameType.SPECTATOR)
                .toList();
    }

    public static boolean isDeathSpectatorWaiting(MinecraftServer server, ServerPlayer player) {
        ensurePersistentChallengesLoaded(server);
        // True only for a living spectator with a started timer and no ritual.
        if (player.isDeadOrDying() || player.gameMode() != GameType.SPECTATOR) {
            return false;
        }
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        return record != null && !record.selfRitualAvailable() && record.releaseAtMillis() > 0;
    }

    public static boolean reviveDeathSpectator(MinecraftServer server, ServerPlayer player) {
        ensurePersistentChallengesLoaded(server);
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        // Only a ritual record or a started timer can be revived. Health is restored only when
        // releaseDeathSpectator succeeded.
        boolean revived = record != null
                && (record.selfRitualAvailable() || record.releaseAtMillis() > 0)
                && releaseDeathSpectator(server, player, record, "message.ruleta_velkrissafio.ritual_revived");
        if (revived) {
            player.setHealth(player.getMaxHealth());
        }
        return revived;
    }

    public static boolean hasSelfRitualAvailable(MinecraftServer server, ServerPlayer player) {
        ensurePersistentChallengesLoaded(server);
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        return record != null && record.selfRitualAvailable()
                && !player.isDeadOrDying()
                && player.gameMode() == GameType.SPECTATOR;
    }

    public static void failSelfRitual(MinecraftServer server, ServerPlayer player) {
        ensurePersistentChallengesLoaded(server);
        // Sends the player back to the death spot with the saved game mode, removes the record,
        // then kills them.
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        if (record == null || player.isDeadOrDying()) {
            return;
        }

        // A missing dimension or a failed teleport is logged, and the game mode and record are
        // still cleared.
        ServerLevel returnLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
        if (returnLevel == null) {
            RuletaVelkrissafio.LOGGER.error(
                    "Cannot restore failed self-ritual player {}: dimension {} is unavailable",
                    player.getName().getString(), record.dimension());
        } else if (!player.teleportTo(returnLevel, record.returnPosition().x, record.returnPosition().y,
                record.returnPosition().z, Set.of(), record.yaw(), record.pitch(), false)) {
            RuletaVelkrissafio.LOGGER.error(
                    "Could not restore failed self-ritual player {} to {} in {} before death",
                    player.getName().getString(), record.returnPosition(), record.dimension());
        }
        player.setGameMode(record.previousGameMode());
        deathSpectatorData.remove(player.getUUID());
        saveDeathSpectatorData(server);
        syncDeathSpectatorStatus(player);
        // Health is lowered to at most 1 before the kill hit.
        player.setHealth(Math.min(1F, player.getMaxHealth()));

        // Kill the player through the normal damage pipeline and mark the death as forced.
        FORCED_SELF_RITUAL_DEATHS.add(player.getUUID());
        ServerLevel currentLevel = player.level();
        player.hurtServer(currentLevel, currentLevel.damageSources().generic(), 1_000_000_000F);
        // If the hit did not kill, the forced-death mark is removed so it cannot apply to a later,
        // unrelated death.
        if (!player.isDeadOrDying()) {
            FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID());
        }
    }

    private static void tickDeathSpectators(MinecraftServer server) {
        // Pending records are processed even when the feature is off. With it off, all penalties
        // are then lifted; with it on, each online player is checked.
        restorePendingDeathSpectators(server);
        if (!RuletaServerConfig.deathSpectatorEnabled()) {
            clearDeathSpectatorPenalties(server);
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            enforceDeathSpectator(server, player);
        }
    }

    private static void restorePendingDeathSpectators(MinecraftServer server) {
        for (DeathSpectatorRecord record : deathSpectatorData.records()) {
            // Ritual records keep the player a spectator and restart the ritual if it is no longer
            // running. They never get a timer here.
            if (record.selfRitualAvailable()) {
                ServerPlayer player = server.getPlayerList().getPlayer(record.playerId());
                if (player != null && !player.isDeadOrDying()) {
                    if (player.gameMode() != GameType.SPECTATOR) {
                        player.setGameMode(GameType.SPECTATOR);
                    }
                    if (!RuletaEspadaVelkris.isSelfRitualActive(server, player.getUUID())) {
                        RuletaEspadaVelkris.startSelfRitual(server, player);
                    }
                }
                continue;
            }
            // Records whose timer has started are handled by enforceDeathSpectator, not here.
            if (record.releaseAtMillis() > 0) {
                continue;
            }

            ServerPlayer player = server.getPlayerList().getPlayer(record.playerId());
            // Players who are offline or dying are skipped. The config check stops new timers
            // while the feature is off.
            if (player == null || player.isDeadOrDying()
                    || !RuletaServerConfig.deathSpectatorEnabled() && !record.selfRitualAvailable()) {
                continue;
            }
            // Starts the timer now and uses the player's current spot as the return position.
            // Pending records come from AFTER_DEATH when the respawn hook did not replace them.
            deathSpectatorData.put(new DeathSpectatorRecord(record.playerId(), record.previousGameMode(),
                    System.currentTimeMillis() + RuletaServerConfig.deathSpectatorDurationMinutes() * 60_000L,
                    player.level().dimension().identifier(), player.position(),
                    player.getYRot(), player.getXRot(), record.selfRitualAvailable()));
            deathSpectatorData.setDirty();
            player.setGameMode(GameType.SPECTATOR);
            saveDeathSpectatorData(server);
            syncDeathSpectatorStatus(player);
        }
    }

    public static int clearDeathSpectatorPenalties(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        // Ritual records and players with a running ritual are left alone. Records of offline or
        // dying players are deleted outright, and the rest are released. The count returned
        // includes every record seen, skipped ones too.
        List<DeathSpectatorRecord> records = deathSpectatorData.records();
        for (DeathSpectatorRecord record : records) {
            ServerPlayer player = server.getPlayerList().getPlayer(record.playerId());
            if (record.selfRitualAvailable()
                    || RuletaEspadaVelkris.isSelfRitualActive(server, record.playerId())) {
                continue;
            }
            if (player == null || player.isDeadOrDying()) {
                deathSpectatorData.remove(record.playerId());
                continue;
            }
            // The record is kept when the release fails, so the release can be tried again.
            if (!releaseDeathSpectator(server, player, record, "message.ruleta_velkrissafio.death_spectator_ended")) {
                // The record is kept, so the release can be retried later.
            }
        }
        if (!records.isEmpty()) {
            saveDeathSpectatorData(server);
        }
        return records.size();
    }

    private static void enforceDeathSpectator(MinecraftServer server, ServerPlayer player) {
        if (!RuletaServerConfig.deathSpectatorEnabled()) {
            return;
        }
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        // Records whose timer has not started and dying players are ignored here.
        if (record == null || record.releaseAtMillis() <= 0 || player.isDeadOrDying()) {
            return;
        }
        // A non-ritual record whose release time has passed is released. Otherwise a player who
        // left spectator mode is put back.
        if (!record.selfRitualAvailable()
                && !RuletaEspadaVelkris.isSelfRitualActive(server, player.getUUID())
                && System.currentTimeMillis() >= record.releaseAtMillis()) {
            releaseDeathSpectator(server, player, record, "message.ruleta_velkrissafio.death_spectator_ended");
            return;
        }
        if (player.gameMode() != GameType.SPECTATOR) {
            player.setGameMode(GameType.SPECTATOR);
        }
    }

    private static boolean releaseDeathSpectator(MinecraftServer server, ServerPlayer player,
                                                DeathSpectatorRecord record, String messageKey) {
        // The record is removed and the game mode restored only after the teleport succeeds; on
        // failure false is returned and the record is kept.
        ServerLevel returnLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
        if (returnLevel == null) {
            RuletaVelkrissafio.LOGGER.error(
                    "Cannot return player {} from spectator mode: respawn dimension {} is unavailable",
                    player.getName().getString(), record.dimension());
            return false;
        }
        if (!player.teleportTo(returnLevel, record.returnPosition().x, record.returnPosition().y,
                record.returnPosition().z, Set.of(), record.yaw(), record.pitch(), false)) {
            RuletaVelkrissafio.LOGGER.error(
                    "Could not return player {} to their respawn position {} in {}",
                    player.getName().getString(), record.returnPosition(), record.dimension());
            return false;
        }
        player.setGameMode(record.previousGameMode());
        deathSpectatorData.remove(player.getUUID());
        saveDeathSpectatorData(server);
        syncDeathSpectatorStatus(player);
        player.sendSystemMessage(Component.translatable(messageKey));
        return true;
    }

    private static void addPermanentChallenge(MinecraftServer server, RuletaDesafio challenge) {
        ensurePersistentChallengesLoaded(server);
        // Adding a challenge that is already permanent does nothing, so the schedule map and save
        // are not reset.
        if (!permanentChallenges.add(challenge)) {
            return;
        }
        nextPermanentEffectTicks.put(challenge, new HashMap<>());
        persistentChallengeData.add(challenge.id());
        persistentChallengeData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
        syncPermanentChallenges(server);
    }

    public static void syncPermanentChallenges(MinecraftServer server, PacketSender sender) {
        ensurePersistentChallengesLoaded(server);
        // Sends only to this connection's sender, for example while a player joins.
        sender.sendPacket(new RuletaCambiosPayload(
                permanentChallenges.stream().map(RuletaDesafio::id).toList()));
    }

    private static void syncPermanentChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        RuletaCambiosPayload payload = new RuletaCambiosPayload(
                permanentChallenges.stream().map(RuletaDesafio::id).toList());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Never send a payload that the current client cannot decode.
            if (ServerPlayNetworking.canSend(player, RuletaCambiosPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    private static void applyPermanentChallenges(MinecraftServer server) {
        if (permanentChallenges.isEmpty()) {
            return;
        }

        // Spectators are skipped and lose their trap and magma timers.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) {
                    lethalTrapContacts.remove(player.getUUID());
                    nextMagmaLethalDamageTicks.remove(player.getUUID());
                    continue;
                }

                UUID playerId = player.getUUID();
                // After a kill hit in this tick, the water checks are skipped for that player.
                if (checkLethalGroundTrap(level, player)) {
                    continue;
                }

                boolean inWater = player.isInWater();
                // Leaving water resets the swim mark and the player's water-damage schedule, so
                // the next entry costs exhaustion again and waits a fresh 80 to 120 ticks.
                if (!inWater) {
                    swimmingPlayers.remove(playerId);
                    Map<UUID, Long> waterSchedules = nextPermanentEffectTicks.get(RuletaDesafio.AGUA_PELIGROSA);
                    if (waterSchedules != null) {
                        waterSchedules.remove(playerId);
                    }
                } else if (permanentChallenges.contains(RuletaDesafio.AGUA_PELIGROSA) && swimmingPlayers.add(playerId)) {
                    player.causeFoodExhaustion(0.2F);
                }

                // While the player stays in water, each 80 to 120 ticks brings 1 drowning damage
                // and 40 ticks of Slowness.
                if (permanentChallenges.contains(RuletaDesafio.AGUA_PELIGROSA) && inWater
                    && shouldTriggerPermanentEffect(RuletaDesafio.AGUA_PELIGROSA, player, 80, 120)) {
                    player.hurtServer(level, level.damageSources().drown(), 1.0F);
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
                }
            }
        }
    }

    private static boolean checkLethalGroundTrap(ServerLevel level, ServerPlayer player) {
        // Magma under the feet takes priority over plates. Returns true only when a kill hit was
        // dealt in this call.
        BlockPos playerPosition = player.blockPosition();
        BlockPos belowPosition = playerPosition.below();
        BlockState playerState = level.getBlockState(playerPosition);
        BlockState belowState = level.getBlockState(belowPosition);
        if (permanentChallenges.contains(RuletaDesafio.MAGMA_MORTAL) && belowState.is(Blocks.MAGMA_BLOCK)) {
            lethalTrapContacts.remove(player.getUUID());
            // A player with no entry can be hit at once, since 0 is the default. Later hits wait
            // 10 ticks.
            long nextDamageTick = nextMagmaLethalDamageTicks.getOrDefault(player.getUUID(), 0L);
            if (persistentTicks < nextDamageTick) {
                return false;
            }
            nextMagmaLethalDamageTicks.put(player.getUUID(), persistentTicks + MAGMA_LETHAL_DAMAGE_INTERVAL_TICKS);
            player.hurtServer(level, level.damageSources().generic(), LETHAL_CHALLENGE_DAMAGE);
            return true;
        }

        nextMagmaLethalDamageTicks.remove(player.getUUID());
        // A plate counts when it is in the player's own block or directly below it.
        BlockPos platePosition = playerState.is(BlockTags.PRESSURE_PLATES)
            ? playerPosition
            : belowState.is(BlockTags.PRESSURE_PLATES) ? belowPosition : null;
        if (permanentChallenges.contains(RuletaDesafio.PLACAS_MORTALES) && platePosition != null) {
            LethalTrapContact contact = new LethalTrapContact(level.dimension().identifier(), platePosition.asLong(), RuletaDesafio.PLACAS_MORTALES);
            // Only kill once per plate contact; standing on the same plate again does nothing.
            if (contact.equals(lethalTrapContacts.put(player.getUUID(), contact))) {
                return false;
            }
            player.hurtServer(level, level.damageSources().generic(), LETHAL_CHALLENGE_DAMAGE);
            return true;
        }

        // Stepping off clears the contact, so returning to the same plate counts as a new contact
        // and kills again.
        lethalTrapContacts.remove(player.getUUID());
        return false;
    }

    private static boolean shouldTriggerPermanentEffect(RuletaDesafio challenge, ServerPlayer player, int minimumIntervalTicks, int maximumIntervalTicks) {
        // The first call for a player only schedules and returns false, so the first effect comes
        // min to max ticks after the player qualifies. Entering at persistentTicks 1000 with 80 to
        // 120 gives a first effect between 1080 and 1120.
        Map<UUID, Long> playerSchedules = nextPermanentEffectTicks.computeIfAbsent(challenge, ignored -> new HashMap<>());
        long nextEffectTick = playerSchedules
            .computeIfAbsent(player.getUUID(), ignored -> persistentTicks + randomInterval(player, minimumIntervalTicks, maximumIntervalTicks));
        if (persistentTicks < nextEffectTick) {
            return false;
        }

        playerSchedules.put(player.getUUID(), persistentTicks + randomInterval(player, minimumIntervalTicks, maximumIntervalTicks));
        return true;
    }

    private static int randomInterval(ServerPlayer player, int minimumTicks, int maximumTicks) {
        // Inclusive range: with 80 and 120, nextInt(41) adds 0 to 40.
        return minimumTicks + player.getRandom().nextInt(maximumTicks - minimumTicks + 1);
    }

    private static void applyContinuousEffects(ServerLevel level) {
        // Called from tick every 10 elapsed ticks, so elapsedTicks is then a multiple of 10. A
        // test like % 200 < 10 therefore matches once per 200 ticks, at 0, 200, 400 and so on.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            switch (activeChallenge) {
                case GRAVEDAD -> {
                    // Players moving upward in the air get Levitation II for 15 ticks.
                    if (!player.onGround() && player.getDeltaMovement().y > 0.0) {
                        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 15, 1));
                    }
                }
                case CARRERA_AGOTADORA -> {
                    if (player.isSprinting()) {
                        player.causeFoodExhaustion(0.2F);
                    }
                }
                case MALDICION_DEBILITANTE -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 25, 0));
                case OSCURIDAD_MORADA -> player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0));
                case ESCUDO_VERDE -> {
                    player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 40, 1));
                    // Every 100 ticks, 2 absorption is added, capped at 4.
                    if (elapsedTicks % 100 == 0) {
                        player.setAbsorptionAmount(Math.min(4.0F, player.getAbsorptionAmount() + 2.0F));
                    }
                }
                case FATIGA_MORADA -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
                    }
                }
                case GRAVEDAD_GLOBAL -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0));
                    }
                }
                case LENTITUD_GLOBAL -> player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 1));
                case VENENO_GLOBAL -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                    }
                }
                case VELOCIDAD_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, 25, 1));
                case SALTO_ALTO -> player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 25, 2));
                case REGENERACION -> {
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 25, 0));
                    // The 25-tick effect is renewed before it reaches Regeneration I's heal tick,
                    // so its heal of 1 every 50 ticks is given here.
                    if (elapsedTicks % 50 == 0) {
                        player.heal(1.0F);
                    }
                }
                case LLUVIA_FLORES -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 25, 0));
                // Night vision gets 220 ticks, so the effect does not enter its ending phase
                // between refreshes.
                case VISION_NOCTURNA -> player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0));
                case BRILLO -> player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 25, 0));
                case FUERZA_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 25, 0));
                case RESISTENCIA_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 25, 0));
                case MANOS_DE_ORO -> player.addEffect(new MobEffectInstance(MobEffects.HASTE, 25, 1));
                case BENDICION_MAR -> {
                    player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 40, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0));
                }
                case HAMBRE_VORAZ -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 25, 3));
                case PESADILLA -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0));
                    }
                }
                case INVENTARIO_PESADO -> {
                    Inventory inventory = player.getInventory();
                    // Slowness III applies when at least 34 of the 36 main inventory slots hold
                    // items.
                    int occupiedSlots = 0;
                    for (int slot = 0; slot < 36; slot++) {
                        if (!inventory.getItem(slot).isEmpty()) {
                            occupiedSlots++;
                        }
                    }
                    if (occupiedSlots >= 34) {
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 2));
                    }
                }
                case DESGASTE_MORADO -> {
                    if (elapsedTicks % 100 == 0) {
                        player.addEffect(new MobEffectInstance(RuletaStatusEffects.DRENAJE_DE_VIDA, 105, 0, false, false, true));
                    }
                }
                case EXPERIENCIA_DRENADA -> {
                    // Removes 5 experience points every 100 ticks, only from players with
                    // experience.
                    if (elapsedTicks % 100 == 0 && player.totalExperience > 0) {
                        player.giveExperiencePoints(-5);
                    }
                }
                case RADIACION -> damageArmorInSunlight(level, player);
                default -> {
                }
            }
        }
    }

    private static void applyPeriodicEffects(ServerLevel level) {
        // Position swapping covers players in every level, so it runs only on the overworld's call
        // to avoid repeating once per level.
        if (activeChallenge == RuletaDesafio.INTERCAMBIO_POSICIONES) {
            if (level == level.getServer().overworld()) {
                shufflePlayerPositions(level.getServer());
            }
            return;
        }

        List<ServerPlayer> players = new ArrayList<>(level.players());
        if (players.isEmpty()) {
            return;
        }

        // The starting player rotates with each interval, so when the shared mob limit runs out a
        // different player is served first. With 3 players, interval 30 and elapsed 60, the order
        // starts at index 2.
        int startingIndex = Math.floorMod(elapsedTicks / Math.max(1, periodicIntervalTicks(activeChallenge)), players.size());
        for (int offset = 0; offset < players.size(); offset++) {
            ServerPlayer player = players.get((startingIndex + offset) % players.size());
            if (player.isSpectator()) {
                continue;
            }

            switch (activeChallenge) {
                case ZOMBIES_ROJOS -> spawnHostile(level, player, EntityType.ZOMBIE);
                case ESQUELETOS_ROJOS -> spawnHostile(level, player, EntityType.SKELETON);
                case ARAÑAS_ROJAS -> spawnSpider(level, player);
                case TORMENTA -> spawnLightning(level, player);
                case MOCHILA_CAOTICA -> shuffleHotbar(player);
                case TELETRANSPORTE -> teleportToRandomFarLocation(level, player);
                case PURGA_INVENTARIO -> removeRandomInventoryItem(player);
                case DROP_NUTRIA -> {
                    player.heal(2.0F);
                    dropGoldenApples(level, player, 2);
                }
                case SAQUEADORES_GLOBALES -> spawnHostile(level, player, EntityType.PILLAGER);
                case BRUJAS_GLOBALES -> spawnHostile(level, player, EntityType.WITCH);
                case LLUVIA_PAN -> dropItemFromSky(level, player, Items.BREAD);
                case LLUVIA_EXPERIENCIA -> dropExperienceBottle(level, player);
                case VIENTO_GLOBAL -> applyWindGust(player);
                case EXPLOSIONES_MORADAS -> spawnHostile(level, player, EntityType.ENDERMAN);
                case CREEPER_CARGADO -> spawnChargedCreeper(level, player);
                case YUNQUE -> spawnFallingAnvil(level, player);
                case PHANTOMS_GLOBALES -> spawnPhantom(level, player, 1, 3, 0);
                case CAZA_MORADA -> spawnPhantom(level, player, 2, 6, 4);
                case VINDICADOR -> spawnVindicator(level, player);
                case POCION_RUSA -> applyRandomPotionEffect(player);
                case BLAZES_MORADOS -> spawnHostile(level, player, EntityType.BLAZE);
                case POZO_MORTAL -> {
                    placeMagmaPatch(level, player);
                    cagePlayerWithCobwebs(level, player);
                }
                default -> {
                }
            }
        }
    }

    private static void shufflePlayerPositions(MinecraftServer server) {
        List<ServerPlayer> players = new ArrayList<>();
        List<PlayerPosition> positions = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() instanceof ServerLevel level) {
                players.add(player);
                positions.add(new PlayerPosition(level, player.getX(), player.getY(), player.getZ()));
            }
        }
        // With fewer than two players nothing is swapped.
        if (players.size() < 2) {
            return;
        }

        // Swap only with earlier indices so that no player keeps their own position.
        for (int index = positions.size() - 1; index > 0; index--) {
            // With three players, index 2 swaps with 0 or 1, then index 1 swaps with 0, which
            // gives one of the two three-player rotations.
            int swapIndex = players.get(index).getRandom().nextInt(index);
            PlayerPosition position = positions.get(index);
            positions.set(index, positions.get(swapIndex));
            positions.set(swapIndex, position);
        }

        for (int index = 0; index < players.size(); index++) {
            ServerPlayer player = players.get(index);
            PlayerPosition destination = positions.get(index);
            // Keeps each player's own view angles. Teleport failures are logged and skipped.
            if (!player.teleportTo(destination.level(), destination.x(), destination.y(), destination.z(), Set.of(), player.getYRot(), player.getXRot(), false)) {
                RuletaVelkrissafio.LOGGER.error("Could not shuffle player {} to {} in {}", player.getName().getString(), destination, destination.level().dimension().identifier());
            }
        }
    }

    private record PlayerPosition(ServerLevel level, double x, double y, double z) {
    }

    private static void applyWindGust(ServerPlayer player) {
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        Vec3 velocity = player.getDeltaMovement();
        // The vertical push raises upward speed to 0.55: a player already rising at 0.3 gets 0.25
        // more, and one rising faster gets none.
        player.push(Math.cos(angle) * 0.9, Math.max(0.0, 0.55 - velocity.y), Math.sin(angle) * 0.9);
        // A player's motion is the client's; hurtMarked makes the server send the new one.
        player.hurtMarked = true;
    }

    private static void applyPointBlankCreepers(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                UUID playerId = player.getUUID();
                // Spectators lose their schedule, so they start with a fresh random delay when
                // they stop spectating.
                if (player.isSpectator()) {
                    nextPointBlankCreeperTicks.remove(playerId);
                    continue;
                }

                // The first sight of a player only schedules a spawn 60 to 140 ticks out; later
                // spawns reschedule the same way.
                int nextSpawnTick = nextPointBlankCreeperTicks
                    .computeIfAbsent(playerId, ignored -> elapsedTicks + randomInterval(player, CREEPER_A_QUEMARROPA_MIN_INTERVAL_TICKS, CREEPER_A_QUEMARROPA_MAX_INTERVAL_TICKS));
                if (elapsedTicks < nextSpawnTick) {
                    continue;
                }
                spawnPointBlankChargedCreeper(level, player);
                nextPointBlankCreeperTicks.put(playerId, elapsedTicks + randomInterval(player, CREEPER_A_QUEMARROPA_MIN_INTERVAL_TICKS, CREEPER_A_QUEMARROPA_MAX_INTERVAL_TICKS));
            }
        }
    }

    private static void spawnPointBlankChargedCreeper(ServerLevel level, ServerPlayer target) {
        // Puts the creeper on the player's exact position. It is charged by calling thunderHit
        // with a lightning bolt that is never added to the world.
        if (!canSpawnAnotherMob(target)) {
            return;
        }
        Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
        LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
        if (creeper == null || lightning == null) {
            return;
        }

        creeper.setPos(target.getX(), target.getY(), target.getZ());
        creeper.setTarget(target);
        creeper.thunderHit(level, lightning);
        // The strike also sets it on fire, which would kill it at 1 health before its fuse runs out.
        creeper.clearFire();
        if (level.addFreshEntity(creeper)) {
            // Health is set to 1 after the creeper enters the level.
            creeper.setHealth(1.0F);
            trackHostile(level, creeper, target);
        } else {
            creeper.discard();
        }
    }

    private static void damagePlayersWhoMissedHeightGoal(ServerLevel level) {
        // Damage starts counting from the end of the 6000-tick grace period and grows by 1 every
        // 400 ticks. At elapsed 6800 the phase is 800 and the damage is 3.
        int phaseTicks = elapsedTicks - HEIGHT_CHALLENGE_GRACE_TICKS;
        float damage = 1.0F + phaseTicks / 400.0F;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isDeadOrDying()) {
                continue;
            }
            // ASCENSO_MORTAL requires feet at Y 250 or higher, or 2 below the build limit if that
            // is lower; the other height challenge requires Y -1 or lower.
            boolean reachedGoal = activeChallenge == RuletaDesafio.ASCENSO_MORTAL
                ? player.getY() >= Math.min(250.0, level.getMaxY() - 2.0)
                : player.getY() <= -1.0;
            if (!reachedGoal) {
                player.hurtServer(level, level.damageSources().magic(), damage);
            }
        }
    }

    private static boolean applyMoonChallenge(MinecraftServer server) {
        // The first player found looking at the moon takes the kill damage, the moon challenge is
        // cleared if active, and the method returns true without checking others.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || player.isDeadOrDying() || !(player.level() instanceof ServerLevel level)) {
                continue;
            }
            if (!isLookingAtMoon(level, player)) {
                continue;
            }
            player.hurtServer(level, level.damageSources().generic(), LETHAL_CHALLENGE_DAMAGE);
            ActiveChallengeState moonState = activeChallenges.get(RuletaDesafio.LUNA_TRAICIONERA);
            if (moonState != null) {
                activeChallenge = RuletaDesafio.LUNA_TRAICIONERA;
                restoreContext(moonState);
                clearActiveChallenge(server);
            }
            return true;
        }
        return false;
    }

    /**
     * How many random columns findSafeSurface tries before giving up.
     */
    private static final int HOSTILE_SPAWN_ATTEMPTS = 16;

    private static boolean isLookingAtMoon(ServerLevel level, ServerPlayer player) {
        // Requires the overworld, a time of day past 12000 ticks and sky visible from the eyes.
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }

        long dayTime = Math.floorMod(level.getOverworldClockTime(), 24_000L);
        if (dayTime <= 12_000L || dayTime >= 24_000L || !level.canSeeSky(BlockPos.containing(player.getEyePosition()))) {
            return false;
        }

        Vec3 eye = player.getEyePosition();
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        probe.tick(level, eye);
        double angle = Math.toRadians(probe.getValue(EnvironmentAttributes.MOON_ANGLE, 1.0F));
        // The moon direction lies in the X/Y plane from the MOON_ANGLE attribute in degrees: 0°
        // points straight up, 90° points toward -X.
        Vec3 moonDirection = new Vec3(-Math.sin(angle), Math.cos(angle), 0.0).normalize();
        Vec3 lookDirection = player.getViewVector(1.0F).normalize();
        // The view must be within 6° of the moon direction, a dot product of at least cos 6° ≈
        // 0.9945.
        if (lookDirection.dot(moonDirection) < Math.cos(Math.toRadians(6.0))) {
            return false;
        }

        Vec3 end = eye.add(moonDirection.scale(128.0));
        // No block may lie within 128 blocks along the moon direction.
        HitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS;
    }

    private static void spawnHostile(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type) {
        // Wave sizes: ZOMBIES_ROJOS 4, ESQUELETOS_ROJOS 3, SAQUEADORES_GLOBALES 2, any other
        // caller 1.
        int waveSize = switch (activeChallenge) {
            case ZOMBIES_ROJOS -> 4;
            case ESQUELETOS_ROJOS -> 3;
            case SAQUEADORES_GLOBALES -> 2;
            default -> 1;
        };
        spawnHostile(level, player, type, waveSize);
    }

    private static void spawnHostile(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type, int waveSize) {
        if (!canSpawnAnotherMob(player)) {
            return;
        }

        // The wave stops once a mob limit is reached. A failed placement skips only that mob, but
        // a failed create ends the whole wave.
        for (int attempt = 0; attempt < waveSize && canSpawnAnotherMob(player); attempt++) {
            Mob mob = type.create(level, EntitySpawnReason.EVENT);
            if (mob == null) {
                return;
            }

            boolean skeleton = type == EntityType.SKELETON;
            // Skeletons spawn 7 to 11 blocks away, other mobs 4 to 8.
            BlockPos feet = skeleton
                    ? findSafeSurface(level, player, 7.0, 11.0)
                    : findSafeSurface(level, player, 4.0, 8.0);
            if (feet == null || !positionMob(level, mob, feet)) {
                mob.discard();
                continue;
            }
            if (skeleton) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            } else if (type == EntityType.PILLAGER) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
            }
            mob.setTarget(player);
            if (level.addFreshEntity(mob)) {
                trackHostile(level, mob, player);
            }
        }
    }

    private static void dropItemFromSky(ServerLevel level, ServerPlayer player, Item item) {
        // Three items fall from 12 blocks above the player, each within ±3 blocks horizontally.
        for (int i = 0; i < ITEM_RAIN_DROPS_PER_PLAYER; i++) {
            double offsetX = player.getRandom().nextDouble() * 6.0 - 3.0;
            double offsetZ = player.getRandom().nextDouble() * 6.0 - 3.0;
            ItemEntity drop = new ItemEntity(
                    level,
                    player.getX() + offsetX,
                    player.getY() + 12.0,
                    player.getZ() + offsetZ,
                    new ItemStack(item)
            );
            level.addFreshEntity(drop);
        }
    }

    private static void shuffleHotbar(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // Fisher-Yates shuffle of hotbar slots 0 to 8, which makes every order equally likely.
        for (int slot = 8; slot > 0; slot--) {
            int swapWith = player.getRandom().nextInt(slot + 1);
            if (slot == swapWith) {
                continue;
            }

            ItemStack stack = inventory.getItem(slot);
            inventory.setItem(slot, inventory.getItem(swapWith));
            inventory.setItem(swapWith, stack);
        }
    }

    private static void removeRandomInventoryItem(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        List<Integer> occupiedSlots = new ArrayList<>();
        // Removes one item from a random occupied slot among the 36 main slots.
        for (int slot = 0; slot < 36; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                occupiedSlots.add(slot);
            }
        }
        if (occupiedSlots.isEmpty()) {
            return;
        }

        ItemStack stack = inventory.getItem(occupiedSlots.get(player.getRandom().nextInt(occupiedSlots.size())));
        stack.shrink(1);
        inventory.setChanged();
    }

    private static void teleportToRandomFarLocation(ServerLevel level, ServerPlayer player) {
        BlockPos target = findRandomFarSurface(level, player);
        if (target == null) {
            return;
        }

        double x = target.getX() + 0.5;
        double y = target.getY();
        double z = target.getZ() + 0.5;
        // The player's bounding box is moved to the target and checked for collisions and the
        // world border before teleporting.
        AABB targetBox = player.getBoundingBox().move(x - player.getX(), y - player.getY(), z - player.getZ());
        if (!level.noCollision(player, targetBox) || !level.getWorldBorder().isWithinBounds(targetBox)) {
            return;
        }
        // Nausea is given only when the teleport succeeds.
        if (player.randomTeleport(x, y, z, true)) {
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0));
        }
    }

    private static BlockPos findRandomFarSurface(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = MIN_TELEPORT_DISTANCE + player.getRandom().nextDouble() * (MAX_TELEPORT_DISTANCE - MIN_TELEPORT_DISTANCE);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            // isSafeSurface requires loaded chunks, so a target passes only if the chunk at that
            // distance is already loaded.
            if (isSafeSurface(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    private static void applyRandomPotionEffect(ServerPlayer player) {
        switch (player.getRandom().nextInt(4)) {
            case 0 -> player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            case 1 -> player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 1));
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 160, 1));
            default -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
        }
    }

    private static void cagePlayerWithCobwebs(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        // Cobwebs go on all four sides at foot and head height, only into air cells, and are
        // temporary like the magma.
        for (int y = 0; y <= 1; y++) {
            placeTemporaryBlock(level, base.offset(1, y, 0), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(-1, y, 0), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(0, y, 1), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(0, y, -1), Blocks.COBWEB.defaultBlockState());
        }
    }

    private static void spawnChargedCreeper(ServerLevel level, ServerPlayer player) {
        // One attempt only: a charged creeper 8 blocks above a safe surface 6 to 10 blocks from
        // the player.
        for (int attempt = 0; attempt < 1 && canSpawnAnotherMob(player); attempt++) {
            Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
            if (creeper == null || lightning == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 6.0, 10.0);
            if (feet == null) {
                creeper.discard();
                continue;
            }

            creeper.setPos(feet.getX() + 0.5, feet.getY() + 8.0, feet.getZ() + 0.5);
            if (!isChunkLoaded(level, creeper.blockPosition()) || !level.noCollision(creeper)) {
                creeper.discard();
                continue;
            }

            creeper.setTarget(player);
            creeper.thunderHit(level, lightning);
            if (level.addFreshEntity(creeper)) {
                trackHostile(level, creeper, player);
            }
        }
    }

    private static void spawnFallingAnvil(ServerLevel level, ServerPlayer player) {
        // Aims at where the player would be after 30 ticks at the current velocity, plus 3 to 5
        // blocks in a random direction.
        double futureX = player.getX() + player.getDeltaMovement().x * 30.0;
        double futureZ = player.getZ() + player.getDeltaMovement().z * 30.0;
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 3.0 + player.getRandom().nextDouble() * 2.0;
        double[][] dangerZones = {
                {futureX + Math.cos(angle) * distance, futureZ + Math.sin(angle) * distance}
        };

        for (double[] coordinates : dangerZones) {
            if (!canSpawnAnotherMob(player)) {
                return;
            }

            int x = (int) Math.floor(coordinates[0]);
            int z = (int) Math.floor(coordinates[1]);
            BlockPos samplePos = new BlockPos(x, player.getBlockY(), z);
            if (!isChunkLoaded(level, samplePos) || !level.getWorldBorder().isWithinBounds(samplePos)) {
                continue;
            }
            int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos ground = new BlockPos(x, groundY, z);
            if (!isSafeSurface(level, ground)) {
                continue;
            }

            // The anvil starts 16 blocks above a safe surface. Falling-block damage is set to 8
            // per block fallen, capped at 40, and no item drops when it lands.
            BlockPos anvilPos = ground.above(16);
            if (!isChunkLoaded(level, anvilPos) || !level.getWorldBorder().isWithinBounds(anvilPos)) {
                continue;
            }
            FallingBlockEntity anvil = FallingBlockEntity.fall(level, anvilPos, Blocks.ANVIL.defaultBlockState());
            if (anvil != null) {
                anvil.setHurtsEntities(8.0F, 40);
                anvil.dropItem = false;
                anvil.disableDrop();
                // The anvil counts toward the mob limits like any tracked hostile.
                trackHostile(level, anvil, player);
            }
        }
    }

    private static void spawnVindicator(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 2 && canSpawnAnotherMob(player); attempt++) {
            Vindicator vindicator = EntityType.VINDICATOR.create(level, EntitySpawnReason.EVENT);
            if (vindicator == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 4.0, 7.0);
            if (feet == null || !positionMob(level, vindicator, feet)) {
                vindicator.discard();
                continue;
            }

            vindicator.setTarget(player);
            vindicator.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            vindicator.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 1));
            vindicator.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 600, 0));
            if (level.addFreshEntity(vindicator)) {
                trackHostile(level, vindicator, player);
            }
        }
    }

    private static void spawnPhantom(ServerLevel level, ServerPlayer player, int count, int firstSize, int secondSize) {
        // The first phantom gets firstSize and any later one secondSize. Each appears 10 blocks
        // above a safe surface 4 to 8 blocks away.
        for (int attempt = 0; attempt < count && canSpawnAnotherMob(player); attempt++) {
            Phantom phantom = EntityType.PHANTOM.create(level, EntitySpawnReason.EVENT);
            if (phantom == null) {
                return;
            }

            int size = attempt == 0 ? firstSize : secondSize;
            phantom.setPhantomSize(size);
            BlockPos feet = findSafeSurface(level, player, 4.0, 8.0);
            if (feet == null) {
                phantom.discard();
                continue;
            }

            phantom.setPos(feet.getX() + 0.5, feet.getY() + 10.0, feet.getZ() + 0.5);
            if (!isChunkLoaded(level, phantom.blockPosition()) || !level.noCollision(phantom)) {
                phantom.discard();
                continue;
            }
            phantom.setTarget(player);
            if (level.addFreshEntity(phantom)) {
                trackHostile(level, phantom, player);
            }
        }
    }

    private static void spawnSpider(ServerLevel level, ServerPlayer player) {
        // Up to three cave spiders 3 to 6 blocks away, limited by the mob caps.
        int spiders = 3;
        for (int i = 0; i < spiders && canSpawnAnotherMob(player); i++) {
            CaveSpider spider = EntityType.CAVE_SPIDER.create(level, EntitySpawnReason.EVENT);
            if (spider == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 3.0, 6.0);
            if (feet == null || !positionMob(level, spider, feet)) {
                spider.discard();
                continue;
            }

            spider.setTarget(player);
            if (level.addFreshEntity(spider)) {
                trackHostile(level, spider, player);
            }
        }
    }

    private static void spawnLightning(ServerLevel level, ServerPlayer player) {
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 5.0 + player.getRandom().nextDouble() * 4.0;
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        // Strikes 5 to 9 blocks away at the player's own block height, not at the ground height of
        // that column.
        BlockPos position = new BlockPos(x, player.getBlockY(), z);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
        if (bolt != null && isChunkLoaded(level, position) && level.getWorldBorder().isWithinBounds(position)) {
            bolt.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
    }

    private static void dropGoldenApples(ServerLevel level, ServerPlayer player, int amount) {
        // Apples fall straight down from 12 blocks above the player, with no spread.
        for (int i = 0; i < amount; i++) {
            ItemEntity apple = new ItemEntity(
                    level,
                    player.getX(),
                    player.getY() + 12.0,
                    player.getZ(),
                    new ItemStack(Items.GOLDEN_APPLE)
            );
            level.addFreshEntity(apple);
        }
    }

    private static void dropExperienceBottle(ServerLevel level, ServerPlayer player) {
        for (int bottle = 0; bottle < EXPERIENCE_RAIN_BOTTLES_PER_PLAYER; bottle++) {
            double offsetX = player.getRandom().nextDouble() * 6.0 - 3.0;
            double offsetZ = player.getRandom().nextDouble() * 6.0 - 3.0;
            ThrownExperienceBottle projectile = new ThrownExperienceBottle(
                    level,
                    player.getX() + offsetX,
                    player.getY() + 12.0,
                    player.getZ() + offsetZ,
                    new ItemStack(Items.EXPERIENCE_BOTTLE)
            );
            // Bottles drift outward with their offset: a 2-block offset gives 0.08 sideways speed,
            // with 0.15 downward.
            projectile.setDeltaMovement(offsetX * 0.04, -0.15, offsetZ * 0.04);
            level.addFreshEntity(projectile);
        }
    }

    private static boolean canSpawnAnotherMob(ServerPlayer player) {
        // Counts every tracked live entity across challenges and levels, pruning dead ones along
        // the way, and removes challenge entries left fully empty.
        int serverMobs = 0;
        int playerMobs = 0;
        for (Map<ServerLevel, Map<UUID, List<Entity>>> challengeHostiles : spawnedHostiles.values()) {
            for (Map<UUID, List<Entity>> levelEntities : challengeHostiles.values()) {
                for (Map.Entry<UUID, List<Entity>> owner : levelEntities.entrySet()) {
                    owner.getValue().removeIf(entity -> !entity.isAlive());
                    serverMobs += owner.getValue().size();
                    if (owner.getKey().equals(player.getUUID())) {
                        playerMobs += owner.getValue().size();
                    }
                }
            }
        }

        spawnedHostiles.entrySet().removeIf(
                challengeEntry -> challengeEntry.getValue().values().stream()
                        .allMatch(levelEntities -> levelEntities.values().stream().allMatch(List::isEmpty))
        );

        // The per-player limit divides the global mobLimit by the online player count: a limit of
        // 40 with 3 players gives 13 each. It is never below 1.
        int playerCount = loadedServer == null ? 1 : Math.max(1, loadedServer.getPlayerList().getPlayers().size());
        int playerLimit = Math.max(1, RuletaServerConfig.mobLimit() / playerCount);
        return serverMobs < RuletaServerConfig.mobLimit() && playerMobs < playerLimit;
    }

    /**
     * Entities are filed by active challenge, then level, then owning player, and the maps are
     * created on first use. Spawns of a permanent change, with no active challenge, go under null.
     */
    private static void trackHostile(ServerLevel level, Entity entity, ServerPlayer player) {
        spawnedHostiles.computeIfAbsent(activeChallenge, ignored -> new HashMap<>())
                .computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                .add(entity);
    }

    private static BlockPos findSafeSurface(ServerLevel level, ServerPlayer player, double minDistance, double maxDistance) {
        // Tries 16 random columns at a random distance between min and max and returns the first
        // safe surface, or null.
        for (int attempt = 0; attempt < HOSTILE_SPAWN_ATTEMPTS; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = minDistance + player.getRandom().nextDouble() * (maxDistance - minDistance);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafeSurface(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    private static boolean isSafeSurface(ServerLevel level, BlockPos feet) {
        // Feet and head cells must be loaded, inside the border, air and free of fluid. The floor
        // must be a full render-solid block, and neither the floor nor the feet may be a hazard.
        BlockPos floor = feet.below();
        if (!level.getWorldBorder().isWithinBounds(feet)
                || !isChunkLoaded(level, feet)
                || !isChunkLoaded(level, feet.above())
                || !level.getBlockState(floor).isSolidRender()
                || !level.getFluidState(feet).isEmpty()
                || !level.getFluidState(feet.above()).isEmpty()
                || !level.getBlockState(feet).isAir()
                || !level.getBlockState(feet.above()).isAir()) {
            return false;
        }
        BlockState floorState = level.getBlockState(floor);
        return !isHazard(floorState) && !isHazard(level.getBlockState(feet));
    }

    private static boolean isHazard(BlockState state) {
        return state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.POWDER_SNOW);
    }

    private static boolean positionMob(ServerLevel level, Mob mob, BlockPos feet) {
        // Centers the mob on the block and accepts it only if it is in a loaded chunk, inside the
        // border and not colliding.
        mob.setPos(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
        return isChunkLoaded(level, mob.blockPosition())
                && level.getWorldBorder().isWithinBounds(mob.getBoundingBox())
                && level.noCollision(mob);
    }

    private static boolean isChunkLoaded(ServerLevel level, BlockPos position) {
        // Block to chunk coordinates by shifting right 4: x 17 is chunk 1 and x -1 is chunk -1.
        return level.hasChunk(position.getX() >> 4, position.getZ() >> 4);
    }

    private static void damageArmorInSunlight(ServerLevel level, ServerPlayer player) {
        BlockPos position = player.blockPosition();
        // Counts as sun exposure when the sky darkening is 4 or less, nothing is above the player
        // by the heightmap, and sky light is at least 12.
        boolean exposedToSun = level.getSkyDarken() <= 4
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, position) <= player.getY()
                && level.getBrightness(LightLayer.SKY, position) >= 12;
        if (!exposedToSun) {
            return;
        }
        // Every 100 ticks in the sun, the player burns for at least 60 ticks and each armor piece
        // loses durability.
        if (elapsedTicks % 100 == 0) {
            player.setRemainingFireTicks(Math.max(player.getRemainingFireTicks(), 60));
            damageArmor(level, player, 1);
        }
    }

    private static void damageArmor(ServerLevel level, ServerPlayer player, int damage) {
        // Damage is scaled by damagePercent, rounded up and never below 1: a base of 1 at 150%
        // gives 2.
        int adjustedDamage = Math.max(1, (int) Math.ceil(damage
                * RuletaServerConfig.damagePercent() / 100.0D));
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = player.getItemBySlot(slot);
            if (!armor.isEmpty() && armor.isDamageableItem()) {
                armor.hurtAndBreak(adjustedDamage, player, slot);
            }
        }
    }

    private static void placeMagmaPatch(ServerLevel level, ServerPlayer player) {
        // Starts from the block that affects the player's movement and covers all nine cells of
        // the 3 × 3 square around it.
        BlockPos center = player.getBlockPosBelowThatAffectsMyMovement();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Math.abs(x) + Math.abs(z) <= 2) {
                    placeTemporaryBlock(level, center.offset(x, 0, z), Blocks.MAGMA_BLOCK.defaultBlockState());
                }
            }
        }
    }

    private static void placeTemporaryBlock(ServerLevel level, BlockPos position, BlockState replacement) {
        // Skips unloaded chunks and cells already holding a live temporary block.
        if (position == null
                || !level.hasChunk(position.getX() >> 4, position.getZ() >> 4)
                || temporaryBlocks.getOrDefault(level, Map.of()).containsKey(position)) {
            return;
        }
        BlockState original = level.getBlockState(position);
        if (original.hasBlockEntity()) {
            return;
        }
        // Magma only replaces render-solid non-air blocks and cobwebs only fill air. Blocks with a
        // block entity are never replaced.
        if (replacement.is(Blocks.MAGMA_BLOCK)
                && (original.isAir() || !original.isSolidRender())) {
            return;
        }
        if (replacement.is(Blocks.COBWEB) && !original.isAir()) {
            return;
        }

        Identifier dimension = level.dimension().identifier();
        TemporaryBlockKey key = new TemporaryBlockKey(dimension, position.asLong());
        // A placement already in progress at the same spot is not started twice.
        if (!pendingTemporaryBlocks.add(key)) {
            return;
        }
        TemporaryBlockRecord record = new TemporaryBlockRecord(dimension, position.asLong(), original);
        temporaryBlockData.add(record);
        temporaryBlockData.setDirty();
        MinecraftServer server = loadedServer;
        // The block is only swapped once the original state has been saved to disk
        server.overworld().getDataStorage().scheduleSave().whenComplete((ignored, failure) -> {
            try {
                // whenComplete may run off the server thread, so the finish step is sent back to
                // it with server.execute. If the server has stopped, execute rejects the task and
                // the saved record is handled on the next load.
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
        // Expired entries are removed from memory whether or not the block could be restored. An
        // unloaded chunk keeps the saved record and sets the recovery flag instead.
        for (Map.Entry<ServerLevel, Map<BlockPos, TemporaryBlock>> levelEntry : temporaryBlocks.entrySet()) {
            ServerLevel level = levelEntry.getKey();
            Map<BlockPos, TemporaryBlock> blocks = levelEntry.getValue();
            Iterator<Map.Entry<BlockPos, TemporaryBlock>> iterator = blocks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BlockPos, TemporaryBlock> entry = iterator.next();
                if (entry.getValue().expiresAt() <= elapsedTicks) {
                    if (restoreBlock(level, entry.getKey(), entry.getValue().original())) {
                        removePersistedTemporaryBlock(level, entry.getKey());
                    } else {
                        temporaryBlocksNeedRecovery = true;
                    }
                    iterator.remove();
                }
            }
        }
        temporaryBlocks.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    private static void restoreTemporaryBlocks() {
        // Placements still waiting for their save lose their records, and clearing the pending set
        // makes finishTemporaryBlockPlacement skip them.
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

    private static boolean restoreBlock(ServerLevel level, BlockPos position, BlockState original) {
        // Returns false only for an unloaded chunk. A block that is no longer magma or cobweb is
        // left as is and still counts as restored.
        if (!level.hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
            return false;
        }
        BlockState current = level.getBlockState(position);
        if (current.is(Blocks.MAGMA_BLOCK) || current.is(Blocks.COBWEB)) {
            level.setBlock(position, original, 3);
        }
        return true;
    }

    private static void beginStorm(ServerLevel level) {
        // Only the first call per level records the weather, so the per-tick refresh does not
        // overwrite the pre-storm values.
        previousWeather.computeIfAbsent(level, world -> new WeatherState(
                world.getRainLevel(1.0F), world.getThunderLevel(1.0F)));
        level.setRainLevel(1.0F);
        level.setThunderLevel(1.0F);
    }

    private static void restoreWeather() {
        // Writes back the saved rain and thunder levels, then forgets them.
        for (Map.Entry<ServerLevel, WeatherState> entry : previousWeather.entrySet()) {
            entry.getKey().setRainLevel(entry.getValue().rainLevel());
            entry.getKey().setThunderLevel(entry.getValue().thunderLevel());
        }
        previousWeather.clear();
    }

    private static void sendTimer(MinecraftServer server) {
        // Sends each client the list of active events and a single timer for the first one, each
        // only if that client accepts the payload type.
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeEventsPayload().events();
        RuletaTimerPayload payload = events.isEmpty()
                ? new RuletaTimerPayload("", 0, 0)
                : new RuletaTimerPayload(events.getFirst().challengeId(),
                events.getFirst().remainingSeconds(), events.getFirst().totalSeconds());
        RuletaActiveEventsPayload eventsPayload = new RuletaActiveEventsPayload(events);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(player, RuletaTimerPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
            if (ServerPlayNetworking.canSend(player, RuletaActiveEventsPayload.TYPE)) {
                ServerPlayNetworking.send(player, eventsPayload);
            }
        }
    }

    /**
     * Plain saved holder for the runtime state. update replaces every field and copies the lists,
     * so later changes to the caller's collections do not reach the saved data.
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

    /**
     * hasBunker depends only on the records being non-empty, not on the coordinates, so clear()
     * makes it false.
     */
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
         * Replaces the records and position and cancels any pending cleanup, marking the data
         * dirty.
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
            // Resets the position to 0, 0, 0 and empties the records; the codec writes this as no
            // bunker.
            bunkerX = 0;
            bunkerY = 0;
            bunkerZ = 0;
            cleanupPending = false;
            records.clear();
            setDirty();
        }
    }

    /**
     * One meteor in flight: its rock blocks, the center block followed for position and impact,
     * its fire trail, and a countdown that tickMeteorShower decrements.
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
            // Moves every trail display around the center block's current position, using the same
            // indexing as at creation.
            for (int index = 0; index < fireTrail.size(); index++) {
                updateMeteorFireTrailDisplay(
                        fireTrail.get(index),
                        centerEntity.getX(),
                        centerEntity.getY(),
                        centerEntity.getZ(),
                        index + 1);
            }
        }

        private void discard() {
            // Removes the rock blocks and trail displays; the shockwave and crater are created
            // separately in detonateMeteor.
            for (FallingBlockEntity entity : entities) {
                entity.discard();
            }
            for (Display.BlockDisplay display : fireTrail) {
                display.discard();
            }
        }
    }
}
