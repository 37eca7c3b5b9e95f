package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

public final class RuletaEfectos {
	private static final SavedDataType<DeathSpectatorData> DEATH_SPECTATOR_DATA_TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_spectators"),
		DeathSpectatorData::new,
		RuletaEfectos.DEATH_SPECTATOR_DATA_CODEC,
		DataFixTypes.LEVEL
	);
	private static final SavedDataType<MeteorBunkerData> METEOR_BUNKER_DATA_TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "meteor_bunker"),
		MeteorBunkerData::new,
		RuletaEfectos.METEOR_BUNKER_DATA_CODEC,
		DataFixTypes.LEVEL
	);
	private static final SavedDataType<EventRuntimeData> EVENT_RUNTIME_DATA_TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "event_runtime"),
		EventRuntimeData::new,
		RuletaEfectos.EVENT_RUNTIME_DATA_CODEC,
		DataFixTypes.LEVEL
	);

	private static int elapsedTicks;
	private static MinecraftServer loadedServer;
	private static PersistentChallengeData persistentChallengeData;
	private static TemporaryBlockData temporaryBlockData;
	private static MeteorBunkerData meteorBunkerData;
	private static DeathSpectatorData deathSpectatorData;
	private static EventRuntimeData eventRuntimeData;
	private static boolean temporaryBlocksNeedRecovery;

	private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
	private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks = new EnumMap<>(RuletaDesafio.class);
	private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
	private static long persistentTicks;

	private static final Map<ServerLevel, Map<BlockPos, TemporaryBlock>> temporaryBlocks = new HashMap<>();

	private static BlockPos meteorBunker;

	public static boolean hasPermanentChallenges(MinecraftServer server) {
		ensurePersistentChallengesLoaded(server);
		return !permanentChallenges.isEmpty();
	}

	/**
	 * Loads state once per server instance; a different server object (new world or restart in the
	 * same JVM) drops all cached runtime maps and reloads every saved data set from the overworld
	 * storage before anything else reads them.
	 */
	private static void ensurePersistentChallengesLoaded(MinecraftServer server) {
		if (loadedServer == server) {
			return;
		}
		// Pending and live temporary blocks belong to the previous server's levels, so they are
		// cleared before the new data is read; their persisted records are picked up again through
		// the recovery flag set below.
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
		// Iterates a copy, so removing ids inside the loop does not disturb iteration. Ids that no
		// longer resolve, or that resolve to a non-orange challenge, are dropped from the saved
		// set.
		for (String id : persistentChallengeData.challengeIds()) {
			RuletaDesafio challenge = RuletaDesafio.fromId(id);
			if (challenge != null && challenge.color() == RuletaColor.NARANJA) {
				permanentChallenges.add(challenge);
			} else {
				persistentChallengeData.remove(id);
				removedRetiredChallenges = true;
			}
		}
		// Only marks the data dirty and schedules a save when something was actually pruned,
		// avoiding a write on every load.
		if (removedRetiredChallenges) {
			persistentChallengeData.setDirty();
			storage.scheduleSave();
		}
		// Set after the data fields are filled so a repeated call during restoreEventRuntime
		// returns early instead of reloading.
		loadedServer = server;
		persistentTicks = 0L;
		restoreEventRuntime(server);
	}

	private static final Set<TemporaryBlockKey> pendingTemporaryBlocks = new HashSet<>();

	private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();

	private static final class PersistentChallengeData extends SavedData {
		private final Set<String> challengeIds;

		private PersistentChallengeData() {
			this(List.of());
		}

		/**
		 * Backed by a set, so duplicate ids in saved data collapse into one entry.
		 */
		private PersistentChallengeData(List<String> challengeIds) {
			this.challengeIds = new HashSet<>(challengeIds);
		}

		/**
		 * Returns a snapshot, letting callers remove ids while iterating it.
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

	private static final class TemporaryBlockData extends SavedData {
		private final Map<String, TemporaryBlockRecord> records = new HashMap<>();

		private TemporaryBlockData() {
			this(List.of());
		}

		/**
		 * Records keyed by dimension and packed position; a later record at the same place
		 * replaces an earlier one.
		 */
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

		/**
		 * Example key: "minecraft:overworld:123456" for a block in the overworld at packed
		 * position 123456.
		 */
		private static String key(Identifier dimension, long position) {
			return dimension + ":" + position;
		}
	}

	private static final class DeathSpectatorData extends SavedData {
		private final Map<UUID, DeathSpectatorRecord> records = new HashMap<>();

		private DeathSpectatorData() {
			this(List.of());
		}

		/**
		 * One record per player; duplicates in saved data keep the last one.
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

	/**
	 * Digs a rough bowl of base radius 21. Three sine terms with random phases give a wobbling rim
	 * of at most 21 plus or minus 4 blocks (2.2 + 1.2 + 0.6), which is why the scan bound is
	 * radius + 4.
	 */
	private static void carveMeteorCrater(ServerLevel level, double impactX, double impactY, double impactZ) {
		int centerX = (int) Math.floor(impactX);
		int centerY = (int) Math.floor(impactY);
		int centerZ = (int) Math.floor(impactZ);
		int radius = 21;
		int maxRadius = radius + 4;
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
				// Unloaded columns are skipped rather than loading chunks during the impact.
				if (!isChunkLoaded(level, column)) {
					continue;
				}
				// Elliptic profile: depth 10 at the center (2 + round(8 * 1)) falling to 2 at the
				// rim. At half the local radius the profile is about 0.87, giving depth 9.
				double craterProfile = Math.sqrt(1.0 - (distance * distance) / (localRadius * localRadius));
				int depth = 2 + (int) Math.round(8.0 * craterProfile);
				int floorY = Math.max(level.getMinY(), centerY - depth);
				// Clears from the crater floor up to the top motion-blocking block, so terrain
				// above the impact height is removed too; the result may be empty when the surface
				// lies below the floor.
				int surfaceY = Math.min(level.getMaxY() - 1, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1);
				for (int y = floorY; y <= surfaceY; y++) {
					BlockPos position = new BlockPos(x, y, z);
					BlockState state = level.getBlockState(position);
					// Blocks with negative destroy speed (unbreakable ones) and bunker blocks are
					// left in place.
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
		// Three rings at radii 7, 14 and 21 with 8, 16 and 24 emitters, spreading explosion
		// visuals across the crater width.
		int[] emittersPerRing = {8, 16, 24};
		for (int ring = 0; ring < emittersPerRing.length; ring++) {
			int emitters = emittersPerRing[ring];
			double visualRadius = 21.0 * (ring + 1.0) / emittersPerRing.length;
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

	/**
	 * Players in the bunker are exempt. Damage falls linearly from 40 at the impact to 0 at 24
	 * blocks; at 12 blocks it is 20. Knockback reaches out to 48 blocks.
	 */
	private static void applyMeteorShockwave(ServerLevel level, double impactX, double impactY, double impactZ) {
		for (ServerPlayer player : level.players()) {
			if (player.isSpectator() || player.isDeadOrDying() || isInsideMeteorBunker(level, player)) {
				continue;
			}
			double deltaX = player.getX() - impactX;
			double deltaY = player.getY() - impactY;
			double deltaZ = player.getZ() - impactZ;
			double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
			if (distance >= 48.0) {
				continue;
			}
			if (distance < 24.0) {
				double damageIntensity = 1.0 - (distance / 24.0);
				float damage = (float) (40.0 * damageIntensity);
				if (damage > 0.0F) {
					player.hurtServer(level, level.damageSources().explosion(null), damage);
				}
			}
			double shockwaveIntensity = 1.0 - (distance / 48.0);
			double horizontalDistance = Math.sqrt((deltaX * deltaX) + (deltaZ * deltaZ));
			// Skips the push when the player is directly above or below the impact, where the
			// horizontal direction is undefined.
			if (horizontalDistance > 0.001) {
				player.push(
					deltaX / horizontalDistance * 1.8 * shockwaveIntensity,
					0.45 * shockwaveIntensity,
					deltaZ / horizontalDistance * 1.8 * shockwaveIntensity
				);
			}
		}
	}

	/**
	 * Does nothing until a bunker exists. Tries up to 8 random landing spots near a random exposed
	 * player, or 32 to 96 blocks from the bunker when nobody is exposed, and gives up silently if
	 * all attempts fail.
	 */
	private static void spawnMeteor(ServerLevel level) {
		if (meteorBunker == null) {
			return;
		}
        List<ServerPlayer> targets = level.players().stream()
            .filter(player -> !player.isSpectator() && !player.isDeadOrDying() && !isInsideMeteorBunker(level, player))
            .toList();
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
            // Keeps landings at least 14 blocks horizontally from the bunker (14 squared is 196).
            if (bunkerDeltaX * bunkerDeltaX + bunkerDeltaZ * bunkerDeltaZ < 196.0) {
                continue;
            }
            // Spawns 180 blocks above the landing, capped 8 below the build limit.
            int spawnY = Math.min(level.getMaxY() - 8, landing.getY() + 180);
            BlockPos spawn = new BlockPos(landing.getX(), spawnY, landing.getZ());
            if (!isChunkLoaded(level, spawn)) {
                continue;
            }

            List<FallingBlockEntity> meteorBlocks = new ArrayList<>();
            List<Display.BlockDisplay> fireTrail = createMeteorFireTrail(level, spawn);
            FallingBlockEntity centerEntity = null;
            for (int offsetX = -3; offsetX <= 3; offsetX++) {
                for (int offsetY = -3; offsetY <= 3; offsetY++) {
                    for (int offsetZ = -3; offsetZ <= 3; offsetZ++) {
                        // Rock ball of radius 3, built from falling basalt with about one magma
                        // block in four.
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
                        meteorBlock.dropItem = false;
                        meteorBlock.disableDrop();
                        meteorBlock.setDeltaMovement(0.0, -1.8, 0.0);
                        meteorBlocks.add(meteorBlock);
                        if (offsetX == 0 && offsetY == 0 && offsetZ == 0) {
                            centerEntity = meteorBlock;
                        }
                    }
                }
            }

            // When no block could spawn, the trail displays are removed so they are not left
            // floating.
            if (meteorBlocks.isEmpty()) {
                for (Display.BlockDisplay display : fireTrail) {
                    display.discard();
                }
                continue;
            }
            // The center position may lie in an unloaded chunk; any spawned block then stands in
            // as the tracked center.
            if (centerEntity == null) {
                centerEntity = meteorBlocks.get(0);
            }
            meteorStrikes.add(new MeteorStrike(level, landing.immutable(), meteorBlocks, centerEntity, fireTrail, 140));
            // Flight time estimated at 1.95 blocks per tick; 180 blocks gives about 4.6 seconds
            // and pitch 1.0. Pitch is clamped to 0.6 to 1.6.
            double estimatedFlightSeconds = Math.max(1.5, ((spawn.getY() - landing.getY()) / 1.95) / 20.0);
            float incomingPitch = (float) Math.max(0.6, Math.min(1.6, 4.6 / estimatedFlightSeconds));
            level.playSound(null, landing, RuletaSounds.METEOR_INCOMING, SoundSource.HOSTILE, 6.0F, incomingPitch);
            return;
        }
	}

	private static List<Display.BlockDisplay> createMeteorFireTrail(ServerLevel level, BlockPos spawn) {
		List<Display.BlockDisplay> displays = new ArrayList<>();
		int displayCount = 54;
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
		// 54 displays form 3 strands of 18 segments each, spiraling upward 3.2 blocks per segment
		// above the meteor.
		int zeroBasedIndex = index - 1;
		int strand = zeroBasedIndex / 18;
		int segment = (zeroBasedIndex % 18) + 1;
		double angle = Math.PI * 2.0 * strand / 3.0 + segment * 0.48;
		double radius = 2.4 + 0.55 * Math.sin(segment * 0.7 + strand);
		display.setPos(
			meteorX + Math.cos(angle) * radius,
			meteorY + segment * 3.2,
			meteorZ + Math.sin(angle) * radius
		);
	}

	/**
	 * Returns whether any living, non-spectator player remains outside the bunker. Damage of 6 is
	 * only applied on ticks divisible by 10.
	 */
	private static boolean damagePlayersOutsideBunker(MinecraftServer server) {
		boolean exposedPlayersRemain = false;
		for (ServerLevel level : server.getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				if (player.isSpectator() || player.isDeadOrDying() || isInsideMeteorBunker(level, player)) {
					continue;
				}
				if (elapsedTicks % 10 == 0) {
					player.hurtServer(level, level.damageSources().generic(), 6.0F);
				}
				// Checked after damage, so a player killed by this hit does not count as exposed.
				if (player.isAlive() && !player.isSpectator()) {
					exposedPlayersRemain = true;
				}
			}
		}
		return exposedPlayersRemain;
	}

	/**
	 * Only the overworld holds the bunker. The box spans 6.5 on X and 4.5 on Z from the bunker
	 * center, and 7 blocks up from its base.
	 */
	private static boolean isInsideMeteorBunker(ServerLevel level, ServerPlayer player) {
		return level == level.getServer().overworld()
			&& meteorBunker != null
			&& Math.abs(player.getX() - (meteorBunker.getX() + 0.5)) <= 6.5
			&& Math.abs(player.getZ() - (meteorBunker.getZ() + 0.5)) <= 4.5
			&& player.getY() >= meteorBunker.getY()
			&& player.getY() <= meteorBunker.getY() + 8 - 1.0;
	}

	private static void broadcastMeteorMessage(MinecraftServer server, String key, Object... arguments) {
		Component message = Component.translatable(key, arguments);
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			player.sendSystemMessage(message);
		}
	}

	private static int periodicIntervalTicks(final RuletaDesafio challenge) {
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
			case VIENTO_GLOBAL -> 60;
			case POZO_MORTAL -> 100;
			case POCION_RUSA -> 100;
			case TELETRANSPORTE -> 200;
			case INTERCAMBIO_POSICIONES -> 200;
			case MOCHILA_CAOTICA -> 200;
			default -> 100;
		};
		// Scales the base interval by the configured percent, never below 10 ticks. For example,
		// 200 ticks at 50% gives 100, and 20 ticks at 25% gives 5, which is raised to 10.
		return Math.max(10, (int) Math.round(baseInterval * RuletaServerConfig.eventIntervalPercent() / 100.0));
	}
}
