/*
 * Runs the server side of two unlockable mobs. A saved set records which mob ids are unlocked, and
 * unlocking an id saves it and pushes the sorted list to every player. Every server tick first
 * updates free and attached flying bombs; then, every 20 ticks, it rolls spawn chances for the
 * unlocked mobs around each living non-spectator player. A flying bomb within attach range of the
 * nearest eligible player grabs that player. The per-server attachment map is shared by the tick,
 * the blocked-action callbacks, disconnect handling and the escape-tap receiver: a grabbed player
 * is pinned and hurt over time, and throws the bomb off with enough quick taps before the timer
 * ends, or else the bomb is primed.
 */
package me.obrino.ruletavelkrissafio;

import com.mojang.serialization.Codec;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RuletaMobs {
	private static final int SPAWN_INTERVAL_TICKS = 20;
	private static final int MAX_NEARBY_INK_CREEPERS = 3;
	private static final int SPAWN_RADIUS_MIN = 18;
	private static final int SPAWN_RADIUS_MAX = 36;
	/**
	 * Sent to the client in milliseconds, unlike the bomb timings below, which count server ticks.
	 */
	private static final int INK_EFFECT_DURATION_MILLIS = 4_500;
	private static final int MAX_NEARBY_FLYING_BOMBS = 3;
	/**
	 * Used as a one-in-N roll per 20-tick check, so a spawn attempt happens on average about every
	 * 240 ticks per player.
	 */
	private static final int FLYING_BOMB_SPAWN_CHANCE = 12;
	/**
	 * Together with the 100-tick window and the 10-tick tap gap, escaping needs 10 taps, each
	 * within 10 ticks of the previous one.
	 */
	private static final int BOMB_ESCAPE_TAPS = 10;
	private static final int BOMB_ESCAPE_TICKS = 100;
	private static final int BOMB_TAP_GAP_TICKS = 10;
	/**
	 * Damage starts counting from the attach tick, so hits fall 15, 30, ... 90 ticks in: up to six
	 * hits of 2.0 before the 100-tick timeout.
	 */
	private static final int BOMB_DAMAGE_INTERVAL_TICKS = 15;
	private static final int BOMB_THROWN_FUSE_TICKS = 35;
	private static final int FLYING_BOMB_SPAWN_ATTEMPTS = 12;
	private static final int FLYING_BOMB_SPAWN_RADIUS_MIN = 12;
	private static final int FLYING_BOMB_SPAWN_RADIUS_MAX = 22;
	/**
	 * Maps each server to a map from grabbed player UUID to attachment state. The server entry is
	 * created on first attach and removed once empty, so a missing entry means nothing is
	 * attached. The map lives only in memory.
	 */
	private static final Map<MinecraftServer, Map<UUID, BombAttachment>> ATTACHED_BOMBS = new HashMap<>();
	/**
	 * Saves the unlocked ids as a plain string list; loading copies the list into a set, and
	 * saving goes through the sorted mobIds().
	 */
	private static final Codec<IntroducedMobsData> DATA_CODEC = Codec.STRING.listOf().xmap(IntroducedMobsData::new, IntroducedMobsData::mobIds);
	private static final SavedDataType<IntroducedMobsData> DATA_TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "introduced_mobs"),
		IntroducedMobsData::new,
		DATA_CODEC,
		DataFixTypes.LEVEL
	);

	private RuletaMobs() {
	}

	/**
	 * Hooks the tick, refuses every use, attack and block-break action from a grabbed player,
	 * syncs the unlock list on join, drops the attachment on disconnect and treats each escape
	 * payload as one tap.
	 */
	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(RuletaMobs::tick);
		// FAIL cancels the action, while PASS leaves it to other handlers, so only grabbed players
		// are blocked.
		UseItemCallback.EVENT.register((player, level, hand) -> player instanceof ServerPlayer serverPlayer && isBombAttachedTo(serverPlayer)
			? InteractionResult.FAIL
			: InteractionResult.PASS);
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> player instanceof ServerPlayer serverPlayer && isBombAttachedTo(serverPlayer)
			? InteractionResult.FAIL
			: InteractionResult.PASS);
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> player instanceof ServerPlayer serverPlayer && isBombAttachedTo(serverPlayer)
			? InteractionResult.FAIL
			: InteractionResult.PASS);
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> player instanceof ServerPlayer serverPlayer && isBombAttachedTo(serverPlayer)
			? InteractionResult.FAIL
			: InteractionResult.PASS);
		// This event cancels on false, so the condition is negated compared with the callbacks
		// above.
		PlayerBlockBreakEvents.BEFORE.register((level, player, position, state, blockEntity) -> !(player instanceof ServerPlayer serverPlayer && isBombAttachedTo(serverPlayer)));
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sync(server, handler.player));
		// The bomb of a leaving player is discarded rather than released, so it does not stay in
		// the world without its target.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			Map<UUID, BombAttachment> attachments = ATTACHED_BOMBS.get(server);
			BombAttachment attachment = attachments == null ? null : attachments.remove(handler.player.getUUID());
			if (attachment != null) {
				attachment.bomb().discard();
			}
		});
		// The payload's contents are not read; each arrival runs registerBombEscapeTap on the
		// server's executor.
		ServerPlayNetworking.registerGlobalReceiver(RuletaBombaEscapePayload.TYPE, (payload, context) -> context.server().execute(() -> registerBombEscapeTap(context.server(), context.player())));
	}

	/**
	 * Returns true only when the challenge maps to a mob whose id was not already saved; a repeat
	 * unlock returns false without saving or syncing.
	 */
	public static boolean unlock(MinecraftServer server, RuletaDesafio challenge) {
		RuletaMob mob = RuletaMob.fromChallenge(challenge);
		if (mob == null) {
			return false;
		}

		IntroducedMobsData data = getData(server);
		if (!data.unlock(mob.id())) {
			return false;
		}

		// Marks the data as changed and asks the storage to schedule a save instead of waiting for
		// a later world save.
		data.setDirty();
		server.overworld().getDataStorage().scheduleSave();
		// Every online player receives the full updated list, not just the new id.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			sync(server, player);
		}
		return true;
	}

	public static boolean isUnlocked(MinecraftServer server, RuletaMob mob) {
		return getData(server).contains(mob.id());
	}

	/**
	 * False when the player is not in a ServerLevel or when this server has no attachment map.
	 */
	public static boolean isBombAttachedTo(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		Map<UUID, BombAttachment> attachments = ATTACHED_BOMBS.get(level.getServer());
		return attachments != null && attachments.containsKey(player.getUUID());
	}

	/**
	 * Sends nothing to clients that cannot receive this payload type.
	 */
	public static void sync(MinecraftServer server, ServerPlayer player) {
		if (ServerPlayNetworking.canSend(player, RuletaMobsPayload.TYPE)) {
			ServerPlayNetworking.send(player, new RuletaMobsPayload(getData(server).mobIds()));
		}
	}

	/**
	 * Reaches players in the creeper's own level within 12 blocks (144 squared). Coverage is 0.12
	 * + 0.70 × (1 − d/12): 0.82 at the creeper, 0.47 at 6 blocks and 0.12 at the edge.
	 */
	public static void applyInkFromExplosion(CreeperTinta creeper) {
		if (!(creeper.level() instanceof ServerLevel level)) {
			return;
		}

		MinecraftServer server = level.getServer();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.level() != level) {
				continue;
			}

			double distanceSquared = player.distanceToSqr(creeper);
			if (distanceSquared > 144.0 || !ServerPlayNetworking.canSend(player, RuletaInkPayload.TYPE)) {
				continue;
			}

			float distance = (float) Math.sqrt(distanceSquared);
			float closeness = 1.0F - distance / 12.0F;
			float coverageIncrease = 0.12F + closeness * 0.70F;
			ServerPlayNetworking.send(player, new RuletaInkPayload(coverageIncrease, INK_EFFECT_DURATION_MILLIS));
		}
	}

	/**
	 * Bomb updates run every tick so that pinning, damage and the timeout stay tick-accurate; only
	 * spawning waits for the 20-tick interval.
	 */
	private static void tick(MinecraftServer server) {
		tickFlyingBombs(server);
		tickAttachedBombs(server);

		if (server.getTickCount() % SPAWN_INTERVAL_TICKS != 0) {
			return;
		}

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.isSpectator() || player.isDeadOrDying()) {
				continue;
			}

			if (isUnlocked(server, RuletaMob.CREEPER_TINTA)) {
				trySpawnNear(player);
			}
			if (isUnlocked(server, RuletaMob.BOMBA_VOLADORA)) {
				trySpawnFlyingBomb(player);
			}
		}
	}

	/**
	 * Checks bombs within 48 blocks of each living non-spectator player. The checkedBombs set
	 * keeps a bomb near several players from being handled more than once per tick.
	 */
	private static void tickFlyingBombs(MinecraftServer server) {
		Set<UUID> checkedBombs = new HashSet<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.isSpectator() || player.isDeadOrDying() || !(player.level() instanceof ServerLevel level)) {
				continue;
			}

			for (BombaVoladora bomb : level.getEntitiesOfClass(BombaVoladora.class, player.getBoundingBox().inflate(48.0))) {
				// Skips bombs that are already holding someone, already have a fuse, or already
				// appear in the attachment map.
				if (!checkedBombs.add(bomb.getUUID()) || bomb.isAttached() || bomb.hasFuse() || isBombAttached(server, bomb)) {
					continue;
				}

				// The target is the nearest eligible player on the whole server, not necessarily
				// the player whose area found the bomb, and must be closer than ATTACH_DISTANCE.
				ServerPlayer target = nearestAvailablePlayer(server, bomb);
				if (target == null || target.distanceToSqr(bomb) >= BombaVoladora.ATTACH_DISTANCE * BombaVoladora.ATTACH_DISTANCE) {
					continue;
				}

				// attachBomb puts the player in the map, so later bombs in this same tick skip
				// that player; a player can hold at most one bomb.
				attachBomb(server, bomb, target);
			}
		}
	}

	private static void tickAttachedBombs(MinecraftServer server) {
		Map<UUID, BombAttachment> attachments = ATTACHED_BOMBS.get(server);
		if (attachments == null || attachments.isEmpty()) {
			return;
		}

		long now = server.getTickCount();
		// Iterates over a copy so entries can be removed or replaced inside the loop.
		for (Map.Entry<UUID, BombAttachment> entry : new HashMap<>(attachments).entrySet()) {
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			BombAttachment attachment = entry.getValue();
			BombaVoladora bomb = attachment.bomb();
			// The attachment ends if the target is offline or dying, or the bomb is gone. The bomb
			// is discarded, and a player who is still present is sent an inactive state.
			if (player == null || player.isDeadOrDying() || !bomb.isAlive()) {
				attachments.remove(entry.getKey());
				bomb.discard();
				if (player != null) {
					sendBombState(player, false, 0, now);
				}
				continue;
			}

			// Runs every tick, so the player is held at the anchor and the bomb follows the
			// player's facing.
			lockPlayerInPlace(player, attachment);
			positionBombAtPlayer(bomb, player, now);
			bomb.setDeltaMovement(Vec3.ZERO);
			bomb.setAttached(true);
			// The timeout is checked before damage, so at exactly 100 ticks the bomb is primed and
			// no further hit lands.
			if (now - attachment.startedAtTick() >= BOMB_ESCAPE_TICKS) {
				explodeAttachedBomb(server, player, bomb);
				attachments.remove(entry.getKey());
				continue;
			}
			if (now - attachment.lastDamageTick() >= BOMB_DAMAGE_INTERVAL_TICKS) {
				if (player.level() instanceof ServerLevel level) {
					player.hurtServer(level, level.damageSources().generic(), 2.0F);
				}
				// The record is immutable; without putting the copy back, lastDamageTick would
				// stay old and damage would repeat every tick.
				attachment = attachment.withLastDamageTick(now);
				attachments.put(entry.getKey(), attachment);
			}
			// State goes out on every fifth server tick, with the remaining time counted down from
			// startedAtTick + 100.
			if (now % 5L == 0L) {
				sendBombState(player, true, attachment.taps(), attachment.startedAtTick() + BOMB_ESCAPE_TICKS - now);
			}
		}

		// Drops the empty inner map so that the server's entry is absent once nothing is attached.
		if (attachments.isEmpty()) {
			ATTACHED_BOMBS.remove(server);
		}
	}

	/**
	 * Rolls one in 12, needs fewer than three bombs within 48 blocks, then tries up to 12 random
	 * spots 12–22 blocks away. The same entity is moved between attempts and is added at the first
	 * spot that passes every check. Unlike the ink creeper, there is no dimension check.
	 */
	private static void trySpawnFlyingBomb(ServerPlayer player) {
		if (ThreadLocalRandom.current().nextInt(FLYING_BOMB_SPAWN_CHANCE) != 0 || !(player.level() instanceof ServerLevel level)) {
			return;
		}

		AABB nearbyArea = player.getBoundingBox().inflate(48.0);
		if (level.getEntitiesOfClass(BombaVoladora.class, nearbyArea).size() >= MAX_NEARBY_FLYING_BOMBS) {
			return;
		}

		BombaVoladora bomb = BombaVoladora.TYPE.create(level, EntitySpawnReason.NATURAL);
		if (bomb == null) {
			return;
		}

		for (int attempt = 0; attempt < FLYING_BOMB_SPAWN_ATTEMPTS; attempt++) {
			double radians = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
			int radius = ThreadLocalRandom.current().nextInt(FLYING_BOMB_SPAWN_RADIUS_MIN, FLYING_BOMB_SPAWN_RADIUS_MAX + 1);
			int x = player.blockPosition().getX() + (int) Math.round(Math.cos(radians) * radius);
			int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(radians) * radius);
			// A spot whose chunk is not loaded is skipped rather than loaded.
			if (!level.hasChunk(x >> 4, z >> 4)) {
				continue;
			}

			BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
			// The height band is at least 2 above the surface and 3 above the player, and at most
			// 5 higher, staying 2 below the build limit. With the surface at 64 and the player at
			// 70: minY = 73, maxY = 78. The attempt is skipped when the band is empty.
			int minY = Math.max(surface.getY() + 2, player.blockPosition().getY() + 3);
			int maxY = Math.min(level.getMaxY() - 2, minY + 5);
			if (minY >= maxY) {
				continue;
			}

			int y = ThreadLocalRandom.current().nextInt(minY, maxY + 1);
			bomb.setPos(x + 0.5, y, z + 0.5);
			// Rejects spots closer than 10 blocks to the player, outside the world border, with a
			// collision, or with fluid at the bomb's block or the block above.
			if (player.distanceToSqr(bomb) < 10.0 * 10.0
				|| !level.getWorldBorder().isWithinBounds(bomb.getBoundingBox())
				|| !level.noCollision(bomb)
				|| !level.getFluidState(bomb.blockPosition()).isEmpty()
				|| !level.getFluidState(bomb.blockPosition().above()).isEmpty()) {
				continue;
			}

			bomb.setNoGravity(true);
			// If the level refuses the entity, the loop tries the next position with the same
			// instance.
			if (level.addFreshEntity(bomb)) {
				return;
			}
		}
	}

	/**
	 * Eligible players are neither spectator nor creative, are alive, are not already grabbed,
	 * share the bomb's level and are within 40 blocks; returns null when none qualifies.
	 */
	private static ServerPlayer nearestAvailablePlayer(MinecraftServer server, BombaVoladora bomb) {
		Map<UUID, BombAttachment> attachments = ATTACHED_BOMBS.getOrDefault(server, Map.of());
		return server.getPlayerList().getPlayers().stream()
			.filter(player -> !player.isSpectator() && !player.isCreative() && !player.isDeadOrDying())
			.filter(player -> !attachments.containsKey(player.getUUID()))
			.filter(player -> player.level() == bomb.level())
			.filter(player -> player.distanceToSqr(bomb) <= 40.0 * 40.0)
			.min(Comparator.comparingDouble(bomb::distanceToSqr))
			.orElse(null);
	}

	private static void attachBomb(MinecraftServer server, BombaVoladora bomb, ServerPlayer player) {
		long now = server.getTickCount();
		ATTACHED_BOMBS.computeIfAbsent(server, ignored -> new HashMap<>())
			.put(player.getUUID(), new BombAttachment(bomb, now, now, 0, 0L, player.getX(), player.getY(), player.getZ()));
		bomb.setAttached(true);
		bomb.setDeltaMovement(Vec3.ZERO);
		positionBombAtPlayer(bomb, player, now);
		player.swing(InteractionHand.MAIN_HAND, true);
		if (player.level() instanceof ServerLevel level) {
			level.playSound(null, player.blockPosition(), RuletaSounds.BOMB_GRAB, SoundSource.HOSTILE, 1.0F, 1.0F);
		}
		// The first state shows the full 100-tick window and zero taps.
		sendBombState(player, true, 0, BOMB_ESCAPE_TICKS);
	}

	/**
	 * Ignored when the player is not grabbed, is dying, or the 100-tick window has passed; in that
	 * last case the tick primes the bomb.
	 */
	private static void registerBombEscapeTap(MinecraftServer server, ServerPlayer player) {
		Map<UUID, BombAttachment> attachments = ATTACHED_BOMBS.get(server);
		BombAttachment attachment = attachments == null ? null : attachments.get(player.getUUID());
		if (attachment == null || player.isDeadOrDying()) {
			return;
		}

		long now = server.getTickCount();
		if (now - attachment.startedAtTick() >= BOMB_ESCAPE_TICKS) {
			return;
		}

		// A pause longer than the tap gap restarts the count
		int taps = now - attachment.lastTapTick() > BOMB_TAP_GAP_TICKS ? 1 : attachment.taps() + 1;
		// Taps 1 to 9 are stored. The tenth tap removes the entry before throwing, so the tick
		// stops pinning and damaging the player.
		if (taps >= BOMB_ESCAPE_TAPS) {
			attachments.remove(player.getUUID());
			throwBomb(server, player, attachment.bomb());
			sendBombState(player, false, 0, 0);
			return;
		}

		// lastTapTick becomes now so the next gap is measured from this tap, while the damage tick
		// and anchor are carried over.
		attachments.put(player.getUUID(), new BombAttachment(attachment.bomb(), attachment.startedAtTick(), attachment.lastDamageTick(), taps, now, attachment.anchorX(), attachment.anchorY(), attachment.anchorZ()));
		sendBombState(player, true, taps, attachment.startedAtTick() + BOMB_ESCAPE_TICKS - now);
	}

	/**
	 * Moves the player back only when they are more than 0.01 blocks (0.0001 squared) from the
	 * anchor, and clears jumping, sprinting and velocity every call; hurtMarked flags the entity
	 * so its movement is resent to the client.
	 */
	private static void lockPlayerInPlace(ServerPlayer player, BombAttachment attachment) {
		player.setJumping(false);
		player.setSprinting(false);
		if (player.distanceToSqr(attachment.anchorX(), attachment.anchorY(), attachment.anchorZ()) > 0.0001) {
			player.setPos(attachment.anchorX(), attachment.anchorY(), attachment.anchorZ());
			player.hurtMarked = true;
		}
		player.setDeltaMovement(Vec3.ZERO);
	}

	/**
	 * With Minecraft yaw 0 facing +Z, forward is (−sin, cos). The bomb sits 0.38 blocks ahead,
	 * 0.03 to the side and 0.93 up. The bob sin(tick × 0.45) × 0.035 swings ±0.035 blocks over
	 * about 14 ticks.
	 */
	private static void positionBombAtPlayer(BombaVoladora bomb, ServerPlayer player, long tick) {
		double yaw = Math.toRadians(player.getYRot());
		double forwardX = -Math.sin(yaw);
		double forwardZ = Math.cos(yaw);
		double rightX = Math.cos(yaw);
		double rightZ = Math.sin(yaw);
		double bob = Math.sin(tick * 0.45) * 0.035;
		bomb.teleportTo(
			player.getX() + forwardX * 0.38 + rightX * 0.03,
			player.getY() + 0.93 + bob,
			player.getZ() + forwardZ * 0.38 + rightZ * 0.03
		);
		bomb.setYRot(player.getYRot());
		bomb.hurtMarked = true;
	}

	/**
	 * Releases the bomb 1.05 blocks ahead with a 35-tick fuse and its AI and gravity back on,
	 * after clearing its movement inputs. It is launched at 0.85 blocks per tick horizontally with
	 * a 0.08 upward push.
	 */
	private static void throwBomb(MinecraftServer server, ServerPlayer player, BombaVoladora bomb) {
		double yaw = Math.toRadians(player.getYRot());
		double forwardX = -Math.sin(yaw);
		double forwardZ = Math.cos(yaw);
		bomb.setAttached(false);
		bomb.setFuse(BOMB_THROWN_FUSE_TICKS);
		bomb.getNavigation().stop();
		bomb.setNoAi(false);
		bomb.setNoGravity(false);
		bomb.teleportTo(player.getX() + forwardX * 1.05, player.getY() + 0.93, player.getZ() + forwardZ * 1.05);
		bomb.setYRot(player.getYRot());
		bomb.setYya(0.0F);
		bomb.setZza(0.0F);
		bomb.setDeltaMovement(forwardX * 0.85, 0.08, forwardZ * 0.85);
		bomb.hurtMarked = true;
		if (player.level() instanceof ServerLevel level) {
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.8F, 1.2F);
		}
	}

	/**
	 * Places the bomb at the player, detaches it, turns its AI off and gives it a fuse of 1. The
	 * caller removes the attachment afterwards.
	 */
	private static void explodeAttachedBomb(MinecraftServer server, ServerPlayer player, BombaVoladora bomb) {
		positionBombAtPlayer(bomb, player, server.getTickCount());
		bomb.setAttached(false);
		bomb.setNoAi(true);
		bomb.setFuse(1);
		sendBombState(player, false, 0, 0);
		player.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.flying_bomb_exploded"));
	}

	/**
	 * Matches by identity across this server's attachments.
	 */
	private static boolean isBombAttached(MinecraftServer server, BombaVoladora bomb) {
		return ATTACHED_BOMBS.getOrDefault(server, Map.of()).values().stream()
			.anyMatch(attachment -> attachment.bomb() == bomb);
	}

	/**
	 * The remaining time is clamped at zero and narrowed to int; the total taps needed is sent as
	 * BOMB_ESCAPE_TAPS.
	 */
	private static void sendBombState(ServerPlayer player, boolean active, int taps, long remainingTicks) {
		if (ServerPlayNetworking.canSend(player, RuletaBombaStatePayload.TYPE)) {
			ServerPlayNetworking.send(player, new RuletaBombaStatePayload(active, taps, BOMB_ESCAPE_TAPS, (int) Math.max(0L, remainingTicks)));
		}
	}

	/**
	 * Rolls one in 24, stays out of the Nether and End, needs fewer than three ink creepers within
	 * 48 blocks, then picks one spot 18–36 blocks away. Any failed check ends this attempt with no
	 * retry. For example, 90° at radius 20 gives an x offset of 0 and a z offset of +20.
	 */
	private static void trySpawnNear(ServerPlayer player) {
		if (ThreadLocalRandom.current().nextInt(24) != 0) {
			return;
		}
		if (!(player.level() instanceof ServerLevel level) || level.dimension().equals(Level.NETHER) || level.dimension().equals(Level.END)) {
			return;
		}

		AABB nearbyArea = player.getBoundingBox().inflate(48.0);
		if (level.getEntitiesOfClass(CreeperTinta.class, nearbyArea).size() >= MAX_NEARBY_INK_CREEPERS) {
			return;
		}

		int angle = ThreadLocalRandom.current().nextInt(360);
		double radians = Math.toRadians(angle);
		int radius = ThreadLocalRandom.current().nextInt(SPAWN_RADIUS_MIN, SPAWN_RADIUS_MAX + 1);
		int x = player.blockPosition().getX() + (int) Math.round(Math.cos(radians) * radius);
		int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(radians) * radius);
		if (!level.hasChunk(x >> 4, z >> 4)) {
			return;
		}

		// Uses the top surface, ignoring leaves. It needs a solid floor, two air blocks of
		// headroom and a raw light level of 7 or less.
		BlockPos spawnPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
		BlockPos belowPos = spawnPos.below();
		BlockState floor = level.getBlockState(belowPos);
		if (!floor.isSolidRender()
			|| !level.getBlockState(spawnPos).isAir()
			|| !level.getBlockState(spawnPos.above()).isAir()
			|| level.getMaxLocalRawBrightness(spawnPos) > 7) {
			return;
		}

		CreeperTinta creeper = CreeperTinta.TYPE.create(level, EntitySpawnReason.NATURAL);
		if (creeper == null) {
			return;
		}

		creeper.setPos(x + 0.5, spawnPos.getY(), z + 0.5);
		creeper.setYRot(ThreadLocalRandom.current().nextFloat() * 360.0F);
		// The entity type's own spawn rules are checked after the manual checks; finalizeSpawn
		// then prepares the creeper for the local difficulty before it is added.
		if (!creeper.checkSpawnRules(level, EntitySpawnReason.NATURAL)) {
			return;
		}

		creeper.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.NATURAL, null);
		level.addFreshEntity(creeper);
	}

	/**
	 * Kept in the overworld's data storage, so one unlock set covers every dimension;
	 * computeIfAbsent creates an empty set the first time.
	 */
	private static IntroducedMobsData getData(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(DATA_TYPE);
	}

	/**
	 * A HashSet, so duplicate ids in a loaded list collapse to one.
	 */
	private static final class IntroducedMobsData extends SavedData {
		private final Set<String> mobIds = new HashSet<>();

		private IntroducedMobsData() {
		}

		private IntroducedMobsData(List<String> mobIds) {
			this.mobIds.addAll(mobIds);
		}

		/**
		 * A sorted copy, so saves and sync payloads list the ids in a fixed order.
		 */
		private List<String> mobIds() {
			return mobIds.stream().sorted().toList();
		}

		private boolean contains(String mobId) {
			return mobIds.contains(mobId);
		}

		/**
		 * Returns false when the id was already present; unlock relies on this to skip saving and
		 * syncing.
		 */
		private boolean unlock(String mobId) {
			return mobIds.add(mobId);
		}
	}

	/**
	 * Immutable per-player state; every change builds a new record that must be put back into the
	 * map.
	 */
	private record BombAttachment(BombaVoladora bomb, long startedAtTick, long lastDamageTick, int taps, long lastTapTick, double anchorX, double anchorY, double anchorZ) {
		private BombAttachment withLastDamageTick(long tick) {
			return new BombAttachment(bomb, startedAtTick, tick, taps, lastTapTick, anchorX, anchorY, anchorZ);
		}
	}
}
