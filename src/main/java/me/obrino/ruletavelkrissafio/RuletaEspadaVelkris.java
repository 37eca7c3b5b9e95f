/*
 * Registers a sword item and runs a server-side timed key-press ritual that revives a player in
 * the death-spectator state. Using the sword sends its holder a list of waiting targets. The
 * client answers with a start payload, which consumes the sword and stores a Ritual in
 * ACTIVE_RITUALS. That ritual then moves through three phases: confirmation, a countdown, and ten
 * timed keys. Answers arrive as action payloads, while timeouts are detected in tick. Both go
 * through recordAttempt, which scores the last step and revives the target if enough keys were
 * right. Self-rituals use the same path with the player as their own target.
 */
package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.GameType;

public final class RuletaEspadaVelkris {
	private static final Identifier ITEM_ID =
			Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "espada_velkris");
	/**
	 * A single-stack, fire-resistant sword with netherite tool stats, a 3.0 attack-damage and -2.4
	 * attack-speed setting, and one gray translated tooltip line.
	 */
	public static final Item ITEM = Registry.register(BuiltInRegistries.ITEM, ITEM_ID, new Item(
			new Item.Properties().setId(ResourceKey.create(Registries.ITEM, ITEM_ID))
					.stacksTo(1)
					.rarity(Rarity.EPIC)
					.sword(ToolMaterial.NETHERITE, 3.0F, -2.4F)
					.fireResistant()) {
		@Override
		public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> builder, TooltipFlag tooltipFlag) {
			builder.accept(Component.translatable("item.ruleta_velkrissafio.espada_velkris.description")
			               .withStyle(ChatFormatting.GRAY));
		}
	});
	/**
	 * Keys per ritual. This is also the length of each keys array and the step value at which a
	 * ritual is scored.
	 */
	private static final int RITUAL_STEPS = 10;
	/**
	 * Pass mark: at least 7 of the 10 keys must be correct.
	 */
	private static final int REQUIRED_CORRECT_KEYS = 7;
	/**
	 * Used by keyDurationMillis. Step 0 allows 1800 ms and each later step 100 ms less, so step 9
	 * lands exactly on the 900 ms floor.
	 */
	private static final int FIRST_KEY_DURATION_MILLIS = 1800;
	private static final int KEY_DURATION_DECREASE_MILLIS = 100;
	private static final int MINIMUM_KEY_DURATION_MILLIS = 900;
	/**
	 * Delay between confirmation and the first key. It is also sent to the client as the duration
	 * field of the countdown payload.
	 */
	private static final int RITUAL_COUNTDOWN_MILLIS = 3000;
	/**
	 * Only honoured at step 0 while awaiting confirmation; it is checked before the step-order
	 * guard in handleRitualAction, so it never counts as an answer.
	 */
	private static final int CONFIRM_RITUAL_ACTION = -3;
	/**
	 * The outer map is keyed by server and the inner map by the UUID of the player who started the
	 * ritual, not the target. Each starter has at most one ritual, and startRitual and
	 * startSelfRitual refuse a target that another ritual already holds. An inner map is dropped
	 * once it empties, and a server's whole entry is dropped on SERVER_STOPPED.
	 */
	private static final Map<MinecraftServer, Map<UUID, Ritual>> ACTIVE_RITUALS = new HashMap<>();

	private RuletaEspadaVelkris() {
	}

	/**
	 * Wires every hook once at mod init: the creative tab entry, both payload receivers, the use
	 * callback, the tick handler, disconnect cleanup and server-stop cleanup.
	 */
	public static void register() {
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(entries -> entries.accept(ITEM));
		// Both receivers defer their work to the server thread with execute, so ritual checks and
		// map updates run on the same thread as tick.
		ServerPlayNetworking.registerGlobalReceiver(RuletaRitualStartPayload.TYPE,
		                                            (payload, context) -> context.server().execute(() -> startRitual(
				                                            context.server(), context.player(),
				                                            payload.targetUuid())));
		ServerPlayNetworking.registerGlobalReceiver(RuletaRitualActionPayload.TYPE,
		                                            (payload, context) -> context.server().execute(() -> handleRitualAction(
				                                            context.server(), context.player(), payload.step(),
				                                            payload.key())));
		// On the client this only returns SUCCESS. On the server it checks, in order, the config
		// flag, that the user is alive and not a spectator, that the client has the mod's channel,
		// and that there is at least one target. Using the sword does not consume it; that happens
		// in startRitual.
		UseItemCallback.EVENT.register((player, level, hand) -> {
			if (!player.getItemInHand(hand).is(ITEM)) {
				return InteractionResult.PASS;
			}
			if (level.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				if (!RuletaServerConfig.deathSpectatorEnabled()) {
					serverPlayer.sendSystemMessage(
							Component.translatable("message.ruleta_velkrissafio.ritual_disabled"));
					return InteractionResult.FAIL;
				}
				if (serverPlayer.isDeadOrDying() || serverPlayer.gameMode() == GameType.SPECTATOR) {
					serverPlayer.sendSystemMessage(
							Component.translatable("message.ruleta_velkrissafio.ritual_living_only"));
					return InteractionResult.FAIL;
				}
				// A client without the targets channel could not show the picker, so the use is
				// refused with a message instead.
				if (!ServerPlayNetworking.canSend(serverPlayer, RuletaRitualTargetsPayload.TYPE)) {
					serverPlayer.sendSystemMessage(Component.translatable(
							"message.ruleta_velkrissafio.ritual_client_unsupported"));
					return InteractionResult.FAIL;
				}
				List<ServerPlayer> candidates = availableTargets(level.getServer());
				if (candidates.isEmpty()) {
					serverPlayer.sendSystemMessage(
							Component.translatable("message.ruleta_velkrissafio.ritual_no_targets"));
					return InteractionResult.FAIL;
				}
				// Each target is sent as a UUID string and a display name; startRitual parses the
				// chosen string back.
				List<RuletaRitualTargetsPayload.Target> targets = candidates.stream()
				                                                            .map(target -> new RuletaRitualTargetsPayload.Target(
						                                                            target.getUUID()
						                                                                  .toString(),
						                                                            target.getName()
						                                                                  .getString()))
				                                                            .toList();
				ServerPlayNetworking.send(serverPlayer, new RuletaRitualTargetsPayload(targets));
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.FAIL;
		});
		ServerTickEvents.END_SERVER_TICK.register(RuletaEspadaVelkris::tick);
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cancelRitualsFor(server,
		                                                                                    handler.player.getUUID()));
		// SERVER_STOPPED supplies the server, so this removes that server's map and silently drops
		// any unfinished rituals.
		ServerLifecycleEvents.SERVER_STOPPED.register(ACTIVE_RITUALS::remove);
	}

	/**
	 * Returns the death-spectator players minus those already targeted by any ritual on this
	 * server. getOrDefault avoids creating an inner map just to read it.
	 */
	private static List<ServerPlayer> availableTargets(MinecraftServer server) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.getOrDefault(server, Map.of());
		Set<UUID> targetsInRitual =
				rituals.values().stream().map(Ritual::targetId).collect(Collectors.toSet());
		return RuletaEfectos.deathSpectatorPlayers(server)
		                    .stream()
		                    .filter(player -> !targetsInRitual.contains(player.getUUID()))
		                    .toList();
	}

	/**
	 * Everything is checked again here because the target list may be stale and the UUID comes
	 * from the client. A malformed UUID, an offline target and a target that is not waiting all
	 * give the same unavailable message.
	 */
	private static void startRitual(MinecraftServer server, ServerPlayer player, String targetUuid) {
		if (!RuletaServerConfig.deathSpectatorEnabled() || player.isDeadOrDying() ||
		    player.gameMode() == GameType.SPECTATOR || !holdsSword(player)) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_start_invalid"));
			return;
		}
		UUID targetId;
		try {
			targetId = UUID.fromString(targetUuid);
		} catch (IllegalArgumentException exception) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_target_unavailable"));
			return;
		}
		ServerPlayer target = server.getPlayerList().getPlayer(targetId);
		if (target == null || !RuletaEfectos.isDeathSpectatorWaiting(server, target)) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_target_unavailable"));
			return;
		}
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.computeIfAbsent(server, ignored -> new HashMap<>());
		// Busy if the starter already runs a ritual, or if the chosen target is already held by
		// someone else's ritual.
		if (rituals.containsKey(player.getUUID()) ||
		    rituals.values().stream().anyMatch(activeRitual -> activeRitual.targetId().equals(targetId))) {
			player.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.ritual_busy"));
			return;
		}
		// The sword is taken only after every check passes. A ritual that later fails does not
		// return it.
		consumeSword(player);
		// The creation time stored here is replaced by startGame when the countdown ends, so it
		// does not affect key timing.
		Ritual ritual = new Ritual(targetId, target.getName().getString(), randomKeys(), System.currentTimeMillis());
		rituals.put(player.getUUID(), ritual);
		sendInstructions(player, ritual);
	}

	/**
	 * No sword is needed or consumed. If the player already has a ritual, its current phase is
	 * re-sent. If another player is already reviving this player, the call returns without a
	 * message.
	 */
	public static void startSelfRitual(MinecraftServer server, ServerPlayer player) {
		if (!RuletaEfectos.hasSelfRitualAvailable(server, player)) {
			return;
		}
		if (!ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_client_unsupported"));
			return;
		}
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.computeIfAbsent(server, ignored -> new HashMap<>());
		Ritual existing = rituals.get(player.getUUID());
		if (existing != null) {
			sendRitualState(player, existing);
			return;
		}
		if (rituals.values().stream().anyMatch(activeRitual -> activeRitual.targetId().equals(player.getUUID()))) {
			return;
		}
		int[] keys = randomKeys();
		Ritual ritual = new Ritual(player.getUUID(), player.getName().getString(), keys, System.currentTimeMillis(),
		                           true);
		rituals.put(player.getUUID(), ritual);
		sendInstructions(player, ritual);
	}

	/**
	 * True only for a ritual this player started on themselves; being the target of someone else's
	 * ritual returns false.
	 */
	public static boolean isSelfRitualActive(MinecraftServer server, UUID playerId) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		Ritual ritual = rituals == null ? null : rituals.get(playerId);
		return ritual != null && ritual.selfRitual();
	}

	/**
	 * The step sent by the client is 1-based and must equal ritual.step() + 1. For example, after
	 * two answers ritual.step() is 2, so only step 3 is accepted and repeated packets for step 2
	 * are ignored.
	 */
	private static void handleRitualAction(MinecraftServer server, ServerPlayer player, int step, int key) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		Ritual ritual = rituals == null ? null : rituals.get(player.getUUID());
		if (ritual == null) {
			return;
		}
		// Confirmation is checked before the phase guard below. If the ritual is no longer
		// awaiting confirmation, a repeated confirm does nothing.
		if (step == 0 && key == CONFIRM_RITUAL_ACTION) {
			if (ritual.awaitingConfirmation()) {
				ritual.beginCountdown(System.currentTimeMillis() + RITUAL_COUNTDOWN_MILLIS);
				sendCountdown(player, ritual);
			}
			return;
		}
		// Keys sent during confirmation or the countdown, or after all ten steps, are dropped
		// without being scored.
		if (ritual.awaitingConfirmation() || ritual.countdownEndsAtMillis() > 0 ||
		    step != ritual.step() + 1 ||
		    ritual.step() >= RITUAL_STEPS) {
			return;
		}
		// -2 is the client's cancel action
		if (key == -2) {
			failRitual(server, player, ritual, "message.ruleta_velkrissafio.ritual_cancelled");
			return;
		}
		long now = System.currentTimeMillis();
		// Example: at ritual.step() 3 the window is 1500 ms. A key arriving 1600 ms after the step
		// began is recorded as -1, which never matches a key from 0 to 25, yet it still advances
		// the ritual.
		boolean inTime = now - ritual.stepStartedAtMillis() < keyDurationMillis(ritual.step());
		recordAttempt(server, player, ritual, inTime ? key : -1, now);
	}

	/**
	 * Runs every server tick. It drops rituals whose starter went offline without any message. It
	 * fails rituals whose starter died, whose non-self starter became a spectator, whose target
	 * went offline, or whose non-self target stopped waiting. Self-rituals skip both spectator
	 * checks.
	 */
	private static void tick(MinecraftServer server) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		if (rituals == null || rituals.isEmpty()) {
			return;
		}
		long now = System.currentTimeMillis();
		// The loop walks a copy of the entries because recordAttempt and the removals below change
		// the live map during iteration.
		for (Iterator<Map.Entry<UUID, Ritual>> iterator = new ArrayList<>(rituals.entrySet()).iterator();
		     iterator.hasNext(); ) {
			Map.Entry<UUID, Ritual> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			Ritual ritual = entry.getValue();
			ServerPlayer target = server.getPlayerList().getPlayer(ritual.targetId());
			if (player == null) {
				rituals.remove(entry.getKey());
				continue;
			}
			if (player.isDeadOrDying() || !ritual.selfRitual() && player.gameMode() == GameType.SPECTATOR ||
			    target == null ||
			    !ritual.selfRitual() && !RuletaEfectos.isDeathSpectatorWaiting(server, target)) {
				rituals.remove(entry.getKey());
				player.sendSystemMessage(Component.translatable(
						ritual.selfRitual() ? "message.ruleta_velkrissafio.self_ritual_failed" :
						"message.ruleta_velkrissafio.ritual_target_unavailable"));
				sendFinished(player, ritual.targetName(), false, ritual.correctCount());
				if (ritual.selfRitual()) {
					RuletaEfectos.failSelfRitual(server, player);
				}
				continue;
			}
			// Confirmation has no time limit; only the countdown and the key steps are timed.
			if (ritual.awaitingConfirmation()) {
				continue;
			}
			if (ritual.countdownEndsAtMillis() > 0) {
				// When the countdown ends, startGame resets the step timer so the first key gets
				// its full window measured from now.
				if (now >= ritual.countdownEndsAtMillis()) {
					ritual.startGame(now);
					sendStep(player, ritual);
				}
				continue;
			}
			// A timeout is recorded as -1, a miss, and moves to the next key. Because this check
			// only runs once per tick, a timeout can be noticed up to one tick late.
			if (now - ritual.stepStartedAtMillis() >= keyDurationMillis(ritual.step())) {
				recordAttempt(server, player, ritual, -1, now);
			}
		}
		if (rituals.isEmpty()) {
			ACTIVE_RITUALS.remove(server);
		}
	}

	/**
	 * Called on disconnect. It removes rituals started by the leaving player and rituals that
	 * target them. Only starters other than the leaving player get the unavailable message and a
	 * finished payload. A self-ritual has the same UUID as key and target, so it is removed
	 * quietly and failSelfRitual is not called.
	 */
	private static void cancelRitualsFor(MinecraftServer server, UUID playerId) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		if (rituals == null) {
			return;
		}
		for (Iterator<Map.Entry<UUID, Ritual>> iterator = rituals.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<UUID, Ritual> entry = iterator.next();
			if (!entry.getKey().equals(playerId) && !entry.getValue().targetId().equals(playerId)) {
				continue;
			}
			ServerPlayer starter = server.getPlayerList().getPlayer(entry.getKey());
			if (starter != null && !entry.getKey().equals(playerId)) {
				starter.sendSystemMessage(
						Component.translatable("message.ruleta_velkrissafio.ritual_target_unavailable"));
				sendFinished(starter, entry.getValue().targetName(), false, entry.getValue().correctCount());
			}
			iterator.remove();
		}
		if (rituals.isEmpty()) {
			ACTIVE_RITUALS.remove(server);
		}
	}

	private static boolean holdsSword(ServerPlayer player) {
		return player.getMainHandItem().is(ITEM) || player.getOffhandItem().is(ITEM);
	}

	/**
	 * Creative (instabuild) players keep the sword. The main hand is checked before the off-hand,
	 * matching holdsSword, and setChanged marks the inventory as changed.
	 */
	private static void consumeSword(ServerPlayer player) {
		if (player.getAbilities().instabuild) {
			return;
		}
		ItemStack stack =
				player.getMainHandItem().is(ITEM) ? player.getMainHandItem() : player.getOffhandItem();
		stack.shrink(1);
		player.getInventory().setChanged();
	}

	/**
	 * Sends the 1-based step number, the key for the current index and that step's time window.
	 * Callers must keep step below RITUAL_STEPS or keys() is indexed out of range; recordAttempt
	 * checks this and removes a ritual once it reaches ten.
	 */
	private static void sendStep(ServerPlayer player, Ritual ritual) {
		if (ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)) {
			ServerPlayNetworking.send(player,
			                          new RuletaRitualStepPayload(true, false, ritual.targetName(),
			                                                      ritual.step() + 1, ritual.keys()[ritual.step()],
			                                                      keyDurationMillis(ritual.step()),
			                                                      ritual.correctCount()));
		}
	}

	/**
	 * Uses step 0 and key -1. It differs from sendCountdown only in its duration field, 0 here
	 * rather than the countdown length.
	 */
	private static void sendInstructions(ServerPlayer player, Ritual ritual) {
		if (ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)) {
			ServerPlayNetworking.send(player,
			                          new RuletaRitualStepPayload(true, false, ritual.targetName(), 0, -1, 0,
			                                                      ritual.correctCount()));
		}
	}

	private static void sendCountdown(ServerPlayer player, Ritual ritual) {
		if (ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)) {
			ServerPlayNetworking.send(player,
			                          new RuletaRitualStepPayload(true, false, ritual.targetName(), 0, -1,
			                                                      RITUAL_COUNTDOWN_MILLIS, ritual.correctCount()));
		}
	}

	/**
	 * Re-sends whichever payload matches the current phase, checked in order: confirmation, then
	 * countdown, then the active key.
	 */
	private static void sendRitualState(ServerPlayer player, Ritual ritual) {
		if (ritual.awaitingConfirmation()) {
			sendInstructions(player, ritual);
		} else if (ritual.countdownEndsAtMillis() > 0) {
			sendCountdown(player, ritual);
		} else {
			sendStep(player, ritual);
		}
	}

	/**
	 * Handles both answered and timed-out keys. Example: with 7 of 10 correct the ritual passes,
	 * but a revive also needs the target online and reviveDeathSpectator to return true. A
	 * non-self ritual that passes without a revive reports the target as unavailable.
	 */
	private static void recordAttempt(MinecraftServer server, ServerPlayer player, Ritual ritual, int pressedKey,
	                                  long now) {
		if (pressedKey == ritual.keys()[ritual.step()]) {
			ritual.addCorrectAnswer();
		}
		ritual.advance(now);
		if (ritual.step() < RITUAL_STEPS) {
			sendStep(player, ritual);
			return;
		}

		ServerPlayer target = server.getPlayerList().getPlayer(ritual.targetId());
		boolean passed = ritual.correctCount() >= REQUIRED_CORRECT_KEYS;
		// Short-circuiting means reviveDeathSpectator is called only when the ritual passed and
		// the target is online.
		boolean revived = passed && target != null && RuletaEfectos.reviveDeathSpectator(server, target);
		if (ritual.selfRitual()) {
			player.sendSystemMessage(Component.translatable(revived ?
					"message.ruleta_velkrissafio.self_ritual_success" :
					"message.ruleta_velkrissafio.self_ritual_failed"));
		} else if (revived) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_success", target.getName()));
		} else if (!passed) {
			player.sendSystemMessage(Component.translatable("message.ruleta_velkrissafio.ritual_minigame_failed",
			                                                ritual.correctCount(), REQUIRED_CORRECT_KEYS));
		} else {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.ritual_target_unavailable"));
		}
		// The ritual is removed before the finished payload is sent, so later action packets find
		// no ritual and are ignored.
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		if (rituals != null) {
			rituals.remove(player.getUUID());
			if (rituals.isEmpty()) {
				ACTIVE_RITUALS.remove(server);
			}
		}
		sendFinished(player, ritual.targetName(), revived, ritual.correctCount());
		if (ritual.selfRitual() && !revived) {
			RuletaEfectos.failSelfRitual(server, player);
		}
	}

	/**
	 * Examples: step 4 gives 1800 - 400 = 1400 ms, and step 9 gives 900 ms. Any larger step would
	 * fall below 900 but is clamped to it.
	 */
	private static int keyDurationMillis(int step) {
		return Math.max(MINIMUM_KEY_DURATION_MILLIS, FIRST_KEY_DURATION_MILLIS - step * KEY_DURATION_DECREASE_MILLIS);
	}

	/**
	 * Self-rituals always report self_ritual_failed and ignore messageKey. The ritual is removed
	 * before messaging, as in recordAttempt.
	 */
	private static void failRitual(MinecraftServer server, ServerPlayer player, Ritual ritual, String messageKey) {
		Map<UUID, Ritual> rituals = ACTIVE_RITUALS.get(server);
		if (rituals != null) {
			rituals.remove(player.getUUID());
			if (rituals.isEmpty()) {
				ACTIVE_RITUALS.remove(server);
			}
		}
		if (ritual.selfRitual()) {
			player.sendSystemMessage(
					Component.translatable("message.ruleta_velkrissafio.self_ritual_failed"));
		} else {
			player.sendSystemMessage(Component.translatable(messageKey));
		}
		sendFinished(player, ritual.targetName(), false, ritual.correctCount());
		if (ritual.selfRitual()) {
			RuletaEfectos.failSelfRitual(server, player);
		}
	}

	/**
	 * Each key is drawn uniformly from 0 to 25 and repeats are allowed. The -1, -2 and -3 action
	 * values can therefore never equal a key.
	 */
	private static int[] randomKeys() {
		int[] keys = new int[RITUAL_STEPS];
		for (int index = 0; index < keys.length; index++) {
			keys[index] = ThreadLocalRandom.current().nextInt(26);
		}
		return keys;
	}

	/**
	 * Differs from every other step payload by a false first flag and a step equal to
	 * RITUAL_STEPS.
	 */
	private static void sendFinished(ServerPlayer player, String targetName, boolean success, int correctCount) {
		if (ServerPlayNetworking.canSend(player, RuletaRitualStepPayload.TYPE)) {
			ServerPlayNetworking.send(player,
			                          new RuletaRitualStepPayload(false, success, targetName, RITUAL_STEPS, 0, 0,
			                                                      correctCount));
		}
	}

	/**
	 * Mutable state for one ritual. Its phases run from awaiting confirmation, to a countdown
	 * (countdownEndsAtMillis above 0), to steps 0 through 9, and finally to step 10, which is
	 * scored in recordAttempt.
	 */
	private static final class Ritual {
		private final UUID targetId;
		private final String targetName;
		private final int[] keys;
		private final boolean selfRitual;
		private long stepStartedAtMillis;
		/**
		 * Zero means no countdown is running; beginCountdown sets it and startGame clears it.
		 */
		private long countdownEndsAtMillis;
		/**
		 * Starts true and is cleared only by beginCountdown.
		 */
		private boolean awaitingConfirmation = true;
		private int step;
		private int correctCount;

		private Ritual(UUID targetId, String targetName, int[] keys, long startedAtMillis) {
			this(targetId, targetName, keys, startedAtMillis, false);
		}

		private Ritual(UUID targetId, String targetName, int[] keys, long startedAtMillis, boolean selfRitual) {
			this.targetId = targetId;
			this.targetName = targetName;
			this.keys = keys;
			this.stepStartedAtMillis = startedAtMillis;
			this.selfRitual = selfRitual;
		}

		private UUID targetId() {
			return this.targetId;
		}

		private String targetName() {
			return this.targetName;
		}

		private int[] keys() {
			return this.keys;
		}

		private long stepStartedAtMillis() {
			return this.stepStartedAtMillis;
		}

		private boolean selfRitual() {
			return this.selfRitual;
		}

		private boolean awaitingConfirmation() {
			return this.awaitingConfirmation;
		}

		private long countdownEndsAtMillis() {
			return this.countdownEndsAtMillis;
		}

		private void beginCountdown(long endsAtMillis) {
			this.awaitingConfirmation = false;
			this.countdownEndsAtMillis = endsAtMillis;
		}

		private void startGame(long now) {
			this.countdownEndsAtMillis = 0;
			this.stepStartedAtMillis = now;
		}

		private int step() {
			return this.step;
		}

		private int correctCount() {
			return this.correctCount;
		}

		private void addCorrectAnswer() {
			this.correctCount++;
		}

		/**
		 * Resets the timer, so each key's window is measured from when the previous key was
		 * recorded.
		 */
		private void advance(long now) {
			this.step++;
			this.stepStartedAtMillis = now;
		}
	}
}
