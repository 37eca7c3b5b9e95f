package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Runs several timed challenges at once with one set of static "current" fields. Before working on
 * a challenge, callers set activeChallenge and copy its ActiveChallengeState into remainingTicks,
 * elapsedTicks and activeDurationSeconds with restoreContext. After ticking, they copy those
 * fields back with storeContext. Skipping either step makes one challenge act on another's timer.
 */
public final class RuletaEfectos {
    private static RuletaDesafio activeChallenge;
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges = new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static int activeDurationSeconds;
    private static RuletaDesafio pendingChallenge;
    private static int pendingDurationSeconds;
    private static int pendingTicks;
    private static MinecraftServer loadedServer;
    private static PersistentChallengeData persistentChallengeData;
    private static MeteorBunkerData meteorBunkerData;
    private static DeathSpectatorData deathSpectatorData;
    private static boolean temporaryBlocksNeedRecovery;
    private static boolean runtimeNeedsReapply;
    private static int runtimeSaveTicks;
    private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
    private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks = new EnumMap<>(
            RuletaDesafio.class);
    private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
    private static final Map<UUID, Long> nextMagmaLethalDamageTicks = new HashMap<>();
    private static final Map<UUID, Integer> nextPointBlankCreeperTicks = new HashMap<>();
    private static boolean moonChallengeActive;
    private static long persistentTicks;
    private static final Map<RuletaDesafio, Map<ServerLevel, Map<UUID, List<Entity>>>> spawnedHostiles = new EnumMap<>(
            RuletaDesafio.class);
    private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();
    private static final List<MeteorShockwave> meteorShockwaves = new ArrayList<>();
    private static BlockPos meteorBunker;
    private static boolean meteorGateClosed;
    private static int meteorSpawnTicks;
    private static int meteorPostCloseTicks;

    private record DeathSpectatorRecord(UUID playerId, GameType previousGameMode, long releaseAtMillis,
            Identifier dimension, Vec3 returnPosition, float yaw, float pitch, boolean selfRitualAvailable) {
        private static DeathSpectatorRecord pending(UUID playerId, GameType previousGameMode,
                boolean selfRitualAvailable) {
            return new DeathSpectatorRecord(playerId, previousGameMode, 0L, Level.OVERWORLD.identifier(), Vec3.ZERO,
                    0F, 0F, selfRitualAvailable);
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

    /**
     * Per-challenge copy of the shared timer fields. For challenges that end on first death,
     * remainingTicks and durationSeconds are -1.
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

    public static boolean updateDeathSpectatorDuration(MinecraftServer server, int minutes) {
        ensurePersistentChallengesLoaded(server);
        boolean configSaved = RuletaServerConfig.setDeathSpectatorDurationMinutes(minutes);
        // A record whose releaseAtMillis is zero or less has no release time yet (see pending) and
        // is left alone. Every other record gets the same new deadline, counted from now rather
        // than from when it first started. For example, 5 minutes gives now + 300000 ms.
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
        // The result reflects only whether the config was saved. Records are rewritten even when
        // that save fails.
        return configSaved;
    }

    public static int defaultDurationSeconds() {
        return RuletaServerConfig.defaultDurationSeconds();
    }

    public static List<RuletaDesafio> permanentChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        return permanentChallenges.stream()
                .sorted()
                .toList();
    }

    public static List<RuletaDesafio> activeTimedChallenges(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        return activeChallenges.keySet().stream()
                .sorted()
                .toList();
    }

    public static boolean stopChallenge(MinecraftServer server, RuletaDesafio challenge) {
        ensurePersistentChallengesLoaded(server);
        if (!activeChallenges.containsKey(challenge)) {
            return false;
        }

        activeChallenge = challenge;
        restoreContext(activeChallenges.get(challenge));
        clearActiveChallenge(server);
        return true;
    }

    public static void syncActiveChallenges(MinecraftServer server, PacketSender sender) {
        ensurePersistentChallengesLoaded(server);
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeEventsPayload().events();
        sender.sendPacket(new RuletaActiveEventsPayload(events));
        RuletaTimerPayload timer = events.isEmpty()
                ? new RuletaTimerPayload("", 0, 0)
                : new RuletaTimerPayload(events.getFirst().challengeId(), events.getFirst().remainingSeconds(), events.getFirst().totalSeconds());
        sender.sendPacket(timer);
    }

    private static RuletaActiveEventsPayload activeEventsPayload() {
        List<RuletaActiveEventsPayload.ActiveEvent> events = activeChallenges.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> {
                    RuletaDesafio challenge = entry.getKey();
                    ActiveChallengeState state = entry.getValue();
                    // Rounds ticks up to whole seconds. For example, 21 ticks gives (21 + 19) / 20
                    // = 2 s. The value -1 means "until first death" and has no countdown.
                    int remainingSeconds = challenge.endsOnFirstDeath() ? -1 : Math.max(0, (state.remainingTicks + 19) / 20);
                    int totalSeconds = state.durationSeconds;
                    if (challenge.isHeightChallenge()) {
                        // Height challenges are forced to 420 s in start. They show two phases:
                        // 300 s (6000 ticks) before the damage phase, then 120 s, ending at tick
                        // 8400. For example, at elapsed 7000 the display is (1400 + 19) / 20 = 70
                        // s of 120.
                        boolean damagePhaseStarted = state.elapsedTicks >= 6000;
                        int phaseRemainingTicks = damagePhaseStarted ? 8400 - state.elapsedTicks : 6000 - state.elapsedTicks;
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
        // Only NARANJA challenges can be permanent. For any other colour this returns false
        // without touching state.
        if (challenge.color() != RuletaColor.NARANJA || !permanentChallenges.remove(challenge)) {
            return false;
        }

        nextPermanentEffectTicks.remove(challenge);
        // Trap and magma cooldown maps are not kept per challenge, so removing any permanent
        // challenge resets them for all challenges.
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
        // Challenges that end on first death never get a countdown. putIfAbsent keeps an existing
        // entry, so starting one again does not reset it.
        if (challenge.endsOnFirstDeath()) {
            activeChallenges.putIfAbsent(challenge, new ActiveChallengeState(-1, 0, -1));
            moonChallengeActive = true;
            syncRedSky(server);
            sendTimer(server);
            saveEventRuntime(server);
            return;
        }

        // A one-shot reward gives each online player 1 or 2 totems and never enters
        // activeChallenges.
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

        // Restarting a challenge that is already running first clears its entities, bunker and
        // weather, then starts it fresh. The old map entry is overwritten by the put below.
        ActiveChallengeState previousState = activeChallenges.get(challenge);
        if (previousState != null) {
            activeChallenge = challenge;
            restoreContext(previousState);
            clearRunningChallenge();
        }

        activeChallenge = challenge;
        if (challenge.isHeightChallenge()) {
            // Height challenges ignore the requested duration. The 420 s equals the 300 s plus 120
            // s phases shown in activeEventsPayload.
            durationSeconds = 420;
        }
        remainingTicks = challenge.endsOnFirstDeath() ? -1 : durationSeconds * 20;
        elapsedTicks = 0;
        activeDurationSeconds = challenge.endsOnFirstDeath() ? -1 : durationSeconds;
        activeChallenges.put(challenge, new ActiveChallengeState(remainingTicks, elapsedTicks, activeDurationSeconds));
        if (challenge == RuletaDesafio.CREEPER_A_QUEMARROPA) {
            nextPointBlankCreeperTicks.clear();
        }
        if (challenge == RuletaDesafio.LLUVIA_METEOROS) {
            meteorPostCloseTicks = 0;
            // The first meteor spawns after a 100-tick delay. meteorBunker is set by
            // createMeteorBunker before the broadcast reads its coordinates.
            meteorSpawnTicks = 100;
            createMeteorBunker(server);
            broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_shower_start",
                    meteorBunker.getX(), meteorBunker.getY(), meteorBunker.getZ(), durationSeconds);
        }
        if (challenge == RuletaDesafio.TORMENTA) {
            for (ServerLevel level : server.getAllLevels()) {
                beginStorm(level);
            }
        }
        for (ServerLevel level : server.getAllLevels()) {
            applyContinuousEffects(level);
            applyPeriodicEffects(level);
        }
        syncRedSky(server);
        // The timer is sent only on whole-second ticks. Otherwise the next second-boundary tick
        // sends it.
        if (server.getTickCount() % 20 == 0) {
            sendTimer(server);
        }
    }

    public static void schedule(MinecraftServer server, RuletaDesafio challenge, int durationSeconds) {
        // Daily missions are never queued. Scheduling replaces any challenge already pending.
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
        if (activeChallenges.isEmpty() && pendingChallenge == null && !moonChallengeActive) {
            return false;
        }

        clearCurrentEvent(server);
        return true;
    }

    private static void clearCurrentEvent(MinecraftServer server) {
        // Iterates over a copy because entries are removed inside the loop. Each challenge's
        // context is loaded before clearRunningChallenge so its own cleanup runs.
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

        RuletaDesafio removedChallenge = activeChallenge;
        clearRunningChallenge();
        activeChallenges.remove(removedChallenge);
        if (removedChallenge == RuletaDesafio.LUNA_TRAICIONERA) {
            moonChallengeActive = false;
        }
        // After removal, the shared context falls back to the first remaining challenge in enum
        // order, or is zeroed when none remain.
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
     * Cleans up world side effects for the challenge in activeChallenge only. The caller must set
     * activeChallenge and remove the map entry itself.
     */
    private static void clearRunningChallenge() {
        // Marks the bunker for later cleanup before its in-memory reference is nulled below.
        // Record removal happens in tickMeteorBunkerCleanup.
        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS && meteorBunkerData != null && !meteorBunkerData.records().isEmpty()) {
            meteorBunkerData.markCleanupPending();
        }
        if (activeChallenge == RuletaDesafio.CREEPER_A_QUEMARROPA) {
            nextPointBlankCreeperTicks.clear();
        }
        // Uses loadedServer because this method receives no server. If loadedServer is null, the
        // gate is not reopened.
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
     * server is unused here. Only clients that registered the payload type are sent it, so sending
     * is skipped for other clients.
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

    private static boolean isRedChallengeActive() {
        return activeChallenges.keySet().stream().anyMatch(challenge -> challenge.color() == RuletaColor.ROJA);
    }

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
        ensurePersistentChallengesLoaded(server);
        // Runtime state is saved once every 20 ticks.
        if (++runtimeSaveTicks >= 20) {
            runtimeSaveTicks = 0;
            saveEventRuntime(server);
        }
        // After a load, challenges restored from saved data get their weather, continuous effects
        // and meteor bunker rebuilt once. This runs before any challenge is ticked.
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

        // The delay counts down one tick per server tick. When it reaches zero, the challenge is
        // cleared from pending before start, so start can schedule nothing twice.
        if (pendingChallenge != null) {
            pendingTicks--;
            if (pendingTicks <= 0) {
                RuletaDesafio challengeToStart = pendingChallenge;
                int durationToStart = pendingDurationSeconds;
                pendingChallenge = null;
                pendingDurationSeconds = 0;
                pendingTicks = 0;
                start(server, challengeToStart, durationToStart);
                // A timed challenge started this tick is not ticked until the next tick. The moon
                // effect still runs here.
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

        // Iterates over a copy because tickActiveChallenge may end and remove the current
        // challenge. The context is stored back only if the challenge survived.
        for (RuletaDesafio challenge : List.copyOf(activeChallenges.keySet())) {
            ActiveChallengeState state = activeChallenges.get(challenge);
            if (state == null) {
                continue;
            }
            activeChallenge = challenge;
            restoreContext(state);
            tickActiveChallenge(server);
            if (activeChallenges.containsKey(challenge)) {
                storeContext(activeChallenges.get(challenge));
            }
        }
        // Leaves the shared fields holding the first active challenge, so public callers see a
        // consistent context between ticks.
        activeChallenge = activeChallenges.keySet().stream().findFirst().orElse(null);
        if (activeChallenge != null) {
            restoreContext(activeChallenges.get(activeChallenge));
        }

        if (server.getTickCount() % 20 == 0) {
            sendTimer(server);
        }
    }

}
