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

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RuletaEfectos {
	private static final Set<UUID> FORCED_SELF_RITUAL_DEATHS = new HashSet<>();
	private static int elapsedTicks;

	private record TemporaryBlock(BlockState original, int expiresAt) {
	}

	private record TemporaryBlockRecord(Identifier dimension, long position, BlockState original) {
	}

	private record TemporaryBlockKey(Identifier dimension, long position) {
	}

	private record DeathSpectatorRecord(UUID playerId, GameType previousGameMode, long releaseAtMillis, Identifier dimension, Vec3 returnPosition, float yaw, float pitch, boolean selfRitualAvailable) {
		private static DeathSpectatorRecord pending(UUID playerId, GameType previousGameMode, boolean selfRitualAvailable) {
			return new DeathSpectatorRecord(playerId, previousGameMode, 0L, Level.OVERWORLD.identifier(), Vec3.ZERO, 0.0F, 0.0F, selfRitualAvailable);
		}
	}

	private record WeatherState(float rainLevel, float thunderLevel) {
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

	private static long persistentTicks;
	private static MinecraftServer loadedServer;
	private static final Map<ServerLevel, WeatherState> previousWeather = new HashMap<>();
	private static final Map<ServerLevel, Map<BlockPos, TemporaryBlock>> temporaryBlocks = new HashMap<>();
	private static PersistentChallengeData persistentChallengeData;
	private static TemporaryBlockData temporaryBlockData;
	private static MeteorBunkerData meteorBunkerData;
	private static DeathSpectatorData deathSpectatorData;
	private static EventRuntimeData eventRuntimeData;
	private static boolean temporaryBlocksNeedRecovery;
	private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
	private static final Set<TemporaryBlockKey> pendingTemporaryBlocks = new HashSet<>();
	private static final Map<RuletaDesafio, Map<ServerLevel, Map<UUID, List<Entity>>>> spawnedHostiles = new EnumMap<>(RuletaDesafio.class);
	private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();
	private static final List<MeteorShockwave> meteorShockwaves = new ArrayList<>();
	private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
	private static final Map<UUID, Long> nextMagmaLethalDamageTicks = new HashMap<>();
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
		// A save completing after a restart, or for a key already consumed, must not place
		// anything; removing the key here also makes a second completion for the same key a no-op.
		if (loadedServer != server || !pendingTemporaryBlocks.remove(key)) {
			return;
		}

		if (saveFailure != null) {
			RuletaVelkrissafio.LOGGER.error(
				"Could not persist temporary block recovery data at {} in {}",
				position,
				level.dimension().identifier(),
				saveFailure
			);
			// The replacement is never placed, but the record may still be on disk, so the next
			// recovery pass re-examines it.
			temporaryBlocksNeedRecovery = true;
			return;
		}

		// Checked again here because the save finished later: the block may have changed, its
		// chunk unloaded, or a block entity appeared meanwhile, and replacing it then would
		// overwrite something the recovery record does not describe.
		if (!isChunkLoaded(level, position)
			|| !level.getBlockState(position).equals(original)
			|| level.getBlockState(position).hasBlockEntity()) {
			removePersistedTemporaryBlock(level, position);
			return;
		}

		if (level.setBlock(position, replacement, 3)) {
			// Expiry is 100 ticks after placement, measured on elapsedTicks, so a placement at
			// tick 250 expires at tick 350.
			temporaryBlocks.computeIfAbsent(level, ignored -> new HashMap<>())
				.put(position.immutable(), new TemporaryBlock(original, elapsedTicks + 100));
		} else {
			removePersistedTemporaryBlock(level, position);
		}
	}

	private static void recoverTemporaryBlocks(MinecraftServer server) {
		boolean pendingRecovery = false;
		boolean changed = false;
		for (TemporaryBlockRecord record : temporaryBlockData.records()) {
			ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
			BlockPos position = BlockPos.of(record.position());
			// Records for a missing dimension or an unloaded chunk are kept and the recovery flag
			// stays set, so they are retried on a later pass.
			if (level == null || !isChunkLoaded(level, position)) {
				pendingRecovery = true;
				continue;
			}
			BlockState current = level.getBlockState(position);
			// Only a block that is still magma or cobweb is restored; if something else now
			// occupies the spot, it is left alone and only the record is dropped.
			if (current.is(Blocks.MAGMA_BLOCK) || current.is(Blocks.COBWEB)) {
				level.setBlock(position, record.original(), 3);
			}
			temporaryBlockData.remove(record.dimension(), record.position());
			temporaryBlockData.setDirty();
			changed = true;
		}
		// The flag is recomputed from this pass alone, so it is cleared once every record has been
		// handled.
		temporaryBlocksNeedRecovery = pendingRecovery;
		if (changed) {
			server.overworld().getDataStorage().scheduleSave();
		}
	}

	private static void removePersistedTemporaryBlock(ServerLevel level, BlockPos position) {
		temporaryBlockData.remove(level.dimension().identifier(), position.asLong());
		temporaryBlockData.setDirty();
		if (loadedServer != null) {
			loadedServer.overworld().getDataStorage().scheduleSave();
		}
	}

	/**
	 * Hands are checked before the inventory, so a held sword is the one consumed; returns the
	 * shared EMPTY stack when none is found.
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
	 * Refuses when a spectator record already exists or a ritual is running, so the player's
	 * stored game mode and return position are never overwritten by a second protection attempt.
	 */
	private static boolean beginSelfRitualProtection(ServerPlayer player) {
		MinecraftServer server = player.level().getServer();
		ensurePersistentChallengesLoaded(server);
		if (deathSpectatorData.get(player.getUUID()) != null
			|| RuletaEspadaVelkris.isSelfRitualActive(server, player.getUUID())) {
			return false;
		}
		// Captures the current game mode, position and rotation before the player is switched to
		// spectator, so they can be restored later.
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
		ServerTickEvents.END_SERVER_TICK.register(RuletaEfectos::tick);
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
			if (entity instanceof ServerPlayer player) {
				// A death marked as forced is let through exactly once; the mark is removed here
				// so the next death goes through the sword check again.
				if (FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID())) {
					return true;
				}
				ItemStack sword = findVelkrisSword(player);
				// Protection needs a sword, a client that can receive ritual step packets, and no
				// protection already in progress; otherwise the death proceeds normally.
				if (!sword.isEmpty()
					&& ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)
					&& beginSelfRitualProtection(player)) {
					// Creative players keep the sword.
					if (!player.getAbilities().instabuild) {
						sword.shrink(1);
						player.getInventory().setChanged();
					}
					// Cancelling the death leaves the player at zero or negative health, so health
					// is reset before the mode switch.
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
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof ServerPlayer player && entity.level() instanceof ServerLevel level) {
				// Clears any forced-death mark left over if the death happened another way.
				FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID());
				if (!RuletaServerConfig.deathSpectatorEnabled()) {
					return;
				}
				ensurePersistentChallengesLoaded(level.getServer());
				DeathSpectatorRecord existing = deathSpectatorData.get(player.getUUID());
				// An existing record keeps its earlier game mode, so a death while already a
				// spectator does not record spectator as the mode to return to.
				GameType previousGameMode = existing == null ? player.gameMode() : existing.previousGameMode();
				// A pending record has no release time or position yet; those are filled in on
				// respawn.
				deathSpectatorData.put(DeathSpectatorRecord.pending(player.getUUID(), previousGameMode, false));
				saveDeathSpectatorData(level.getServer());
			}
		});
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			lethalTrapContacts.remove(newPlayer.getUUID());
			nextMagmaLethalDamageTicks.remove(newPlayer.getUUID());
			// alive is false only for a real death respawn, not for the end-portal return, so only
			// deaths start the spectator timer.
			if (!alive && newPlayer.level() instanceof ServerLevel level) {
				MinecraftServer server = level.getServer();
				ensurePersistentChallengesLoaded(server);
				DeathSpectatorRecord record = deathSpectatorData.get(newPlayer.getUUID());
				// The config is read after the record lookup, so with spectating disabled a
				// pending record left from death is not cleared here.
				if (!RuletaServerConfig.deathSpectatorEnabled()) {
					return;
				}
				// Falls back to the old player's mode when no pending record exists, for example
				// if spectating was enabled between death and respawn.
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
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ensurePersistentChallengesLoaded(server);
			enforceDeathSpectator(server, handler.player);
			syncDeathSpectatorStatus(handler.player);
			// Resumes a ritual that was in progress when the player disconnected.
			RuletaEspadaVelkris.startSelfRitual(server, handler.player);
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			lethalTrapContacts.remove(handler.player.getUUID());
			nextMagmaLethalDamageTicks.remove(handler.player.getUUID());
			FORCED_SELF_RITUAL_DEATHS.remove(handler.player.getUUID());
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			// Ignores a stop event from a server other than the one whose data is loaded.
			if (loadedServer != server) {
				return;
			}
			// Runtime state is saved before meteors are discarded and references are cleared,
			// since the save still needs them.
			saveEventRuntime(server);
			for (MeteorStrike strike : meteorStrikes) {
				strike.discard();
			}
			meteorStrikes.clear();
			for (MeteorShockwave shockwave : meteorShockwaves) {
				shockwave.discard();
			}
			meteorShockwaves.clear();
			// Every persistent-data reference is nulled, so the next server start must load it
			// again before use.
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
			// Only damage actually taken counts; fully blocked or zero hits trigger nothing.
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
				if (serverPlayer.getItemInHand(hand).getItem() instanceof BlockItem
					&& world instanceof ServerLevel level
					&& isProtectedMeteorBunkerBlock(level, hit.getBlockPos().relative(hit.getDirection()))) {
					return InteractionResult.FAIL;
				}
				BlockState state = world.getBlockState(hit.getBlockPos());
				// These two checks use the permanent set directly, not isChallengeActive.
				if ((permanentChallenges.contains(RuletaDesafio.BOTON_MORTAL) && state.is(BlockTags.BUTTONS))
					|| (permanentChallenges.contains(RuletaDesafio.PUERTAS_MORTALES) && state.is(BlockTags.DOORS))) {
					if (serverPlayer.level() instanceof ServerLevel level) {
						// The damage is large enough to kill through any armour or effect; the
						// interaction is still cancelled afterwards.
						serverPlayer.hurtServer(level, level.damageSources().generic(), 1_000_000_000.0F);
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
			if (player instanceof ServerPlayer serverPlayer
				&& permanentChallenges.contains(RuletaDesafio.SIN_COMER)
				&& serverPlayer.getItemInHand(hand).has(DataComponents.FOOD)
				&& serverPlayer.getFoodData().needsFood()
				&& serverPlayer.getRandom().nextInt(5) == 0) {
				applySpoiledEffect(serverPlayer, 100);
			}
			return InteractionResult.PASS;
		});
		// Returning false cancels breaking of protected bunker blocks.
		PlayerBlockBreakEvents.BEFORE.register((world, player, position, state, blockEntity) -> !isProtectedMeteorBunkerBlock(world, position));
		PlayerBlockBreakEvents.AFTER.register((world, player, position, state, blockEntity) -> {
			if (player instanceof ServerPlayer serverPlayer) {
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
				if (permanentChallenges.contains(RuletaDesafio.MINERIA_LENTA)
					&& world instanceof ServerLevel level
					&& (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER))
					&& serverPlayer.getRandom().nextInt(12) == 0) {
					spawnHostile(level, serverPlayer, EntityType.SILVERFISH, 1);
				}
				if (isChallengeActive(RuletaDesafio.HERRAMIENTAS_FRAGILES)) {
					ItemStack tool = serverPlayer.getMainHandItem();
					if (!tool.isEmpty() && tool.isDamageableItem()) {
						// Each block broken costs two durability points on a damageable main-hand
						// tool.
						tool.hurtAndBreak(2, serverPlayer, EquipmentSlot.MAINHAND);
					}
				}
			}
		});
	}

	private static void applySpoiledEffect(ServerPlayer player, int durationTicks) {
		// Each of the three effects has an equal one-in-three chance; the default branch covers
		// value 2.
		switch (player.getRandom().nextInt(3)) {
			case 0 -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, durationTicks, 0));
			case 1 -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, durationTicks, 0));
			default -> player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, durationTicks, 0));
		}
	}

	private static void spawnForestCreeper(ServerLevel level, ServerPlayer target, BlockPos brokenPosition) {
		// Skips spawning when the target's mob cap is reached, the chunk is unloaded, or the
		// position is outside the world border.
		if (!canSpawnAnotherMob(target) || !isChunkLoaded(level, brokenPosition) || !level.getWorldBorder().isWithinBounds(brokenPosition)) {
			return;
		}
		Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
		if (creeper == null) {
			return;
		}
		// Centres the creeper on the broken block's X and Z, at the block's own Y.
		creeper.setPos(brokenPosition.getX() + 0.5, brokenPosition.getY(), brokenPosition.getZ() + 0.5);
		creeper.setTarget(target);
		// The creeper is only tracked if the level accepted it.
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
}
