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
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RuletaEfectos {
    private static final Set<UUID> FORCED_SELF_RITUAL_DEATHS = new HashSet<>();
    private static RuletaDesafio activeChallenge;
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges =
            new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static int activeDurationSeconds;
    private static RuletaDesafio pendingChallenge;
    private static int pendingDurationSeconds;
    private static int pendingTicks;
    private static MinecraftServer loadedServer;
    private static PersistentChallengeData persistentChallengeData;
    private static DeathSpectatorData deathSpectatorData;
    private static EventRuntimeData eventRuntimeData;
    private static boolean runtimeNeedsReapply;
    private static int runtimeSaveTicks;
    private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
    private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks =
            new EnumMap<>(RuletaDesafio.class);
    private static boolean moonChallengeActive;
    private static final Map<ServerLevel, WeatherState> previousWeather = new HashMap<>();
    private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();
    private static BlockPos meteorBunker;
    private static boolean meteorGateClosed;
    private static int meteorSpawnTicks;
    private static int meteorPostCloseTicks;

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
        private static DeathSpectatorRecord pending(UUID playerId, GameType previousGameMode, boolean selfRitualAvailable) {
            return new DeathSpectatorRecord(playerId, previousGameMode, 0, Level.OVERWORLD.identifier(),
                    Vec3.ZERO, 0F, 0F, selfRitualAvailable);
        }
    }

    private record WeatherState(float rainLevel, float thunderLevel) {
    }

    private record MeteorRuntimeData(int bunkerX, int bunkerY, int bunkerZ,
                                     int spawnTicks, boolean gateClosed, int postCloseTicks) {
    }

    private record EventWeatherRecord(Identifier dimension, float rainLevel, float thunderLevel) {
    }

    private record ActiveChallengeRecord(String challengeId, int remainingTicks, int elapsedTicks, int durationSeconds) {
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

    private static void restoreEventRuntime(MinecraftServer server) {
        activeChallenges.clear();
        for (ActiveChallengeRecord record : eventRuntimeData.activeChallenges()) {
            RuletaDesafio challenge = runtimeChallenge(record.challengeId());
            if (challenge != null) {
                activeChallenges.put(challenge, new ActiveChallengeState(Math.max(0, record.remainingTicks()),
                        Math.max(0, record.elapsedTicks()), record.durationSeconds()));
            }
        }
        // Records from the per-challenge list take priority; the older single-challenge fields are
        // read only when that list produced no usable entry.
        if (activeChallenges.isEmpty()) {
            RuletaDesafio legacyChallenge = runtimeChallenge(eventRuntimeData.activeChallengeId);
            if (legacyChallenge != null) {
                activeChallenges.put(legacyChallenge, new ActiveChallengeState(Math.max(0, eventRuntimeData.remainingTicks),
                        Math.max(0, eventRuntimeData.elapsedTicks), eventRuntimeData.activeDurationSeconds));
            }
        }
        // The first key in EnumMap order becomes the primary challenge, so with several active
        // ones the lowest enum constant wins.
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
        // The moon flag stays set if either the saved flag or an active LUNA_TRAICIONERA says so,
        // so it can only be switched on here, not off.
        moonChallengeActive = eventRuntimeData.moonChallengeActive || activeChallenges.containsKey(RuletaDesafio.LUNA_TRAICIONERA);

        MeteorRuntimeData meteorData = eventRuntimeData.meteorRuntimeData();
        // A saved bunker Y of 0 is treated as "no bunker", which matches the all-zero record
        // written when meteorBunker is null; a real bunker at Y 0 would be dropped.
        if (activeChallenges.containsKey(RuletaDesafio.LLUVIA_METEOROS) && meteorData.bunkerY() != 0) {
            meteorBunker = new BlockPos(meteorData.bunkerX(), meteorData.bunkerY(), meteorData.bunkerZ());
            // A spawn counter below 1 is raised to 1 so the restored countdown still has a tick to
            // run.
            meteorSpawnTicks = Math.max(1, meteorData.spawnTicks());
            meteorGateClosed = meteorData.gateClosed();
            // A closed gate with no positive post-close counter restarts at 2400 ticks; an open
            // gate always has a post-close counter of 0.
            meteorPostCloseTicks = meteorGateClosed
                    ? (meteorData.postCloseTicks() > 0 ? meteorData.postCloseTicks() : 2400)
                    : 0;
        } else {
            meteorBunker = null;
            meteorSpawnTicks = 0;
            meteorGateClosed = false;
            meteorPostCloseTicks = 0;
        }
        // In-flight meteor strikes are never saved and always start empty after a restore.
        meteorStrikes.clear();

        previousWeather.clear();
        for (EventWeatherRecord record : eventRuntimeData.weatherRecords()) {
            // Weather entries whose dimension is not loaded on this server are dropped rather than
            // kept for later.
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
            if (level != null) {
                previousWeather.put(level, new WeatherState(record.rainLevel(), record.thunderLevel()));
            }
        }
        // Restored challenges still need their effects reapplied to the world, so the flag is
        // raised whenever at least one is active.
        runtimeNeedsReapply = !activeChallenges.isEmpty();
        runtimeSaveTicks = 0;
    }

    private static RuletaDesafio runtimeChallenge(String challengeId) {
        RuletaDesafio challenge = RuletaDesafio.fromId(challengeId);
        // Unknown ids, daily missions and orange challenges are never restored as runtime
        // challenges; returning null makes callers skip them.
        return challenge == null || challenge.isDailyMission() || challenge.color() == RuletaColor.NARANJA
                ? null
                : challenge;
    }

    private static void saveEventRuntime(MinecraftServer server) {
        // Saving is skipped when the data belongs to a different server instance or was never
        // loaded, so a stale server cannot overwrite another one's state.
        if (loadedServer != server || eventRuntimeData == null) {
            return;
        }

        // Both the legacy single-challenge fields and the full per-challenge list are written, so
        // a restore can use either form; an absent challenge is stored as an empty id.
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

    private static void saveDeathSpectatorData(MinecraftServer server) {
        deathSpectatorData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
    }

    private static void syncDeathSpectatorStatus(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, RuletaDeathSpectatorPayload.TYPE)) {
            return;
        }
        DeathSpectatorRecord record = RuletaServerConfig.deathSpectatorEnabled()
                ? deathSpectatorData.get(player.getUUID()) : null;
        // Seconds are rounded up: 1500 ms left gives (1500 + 999) / 1000 = 2. Self-ritual and
        // pending records (release time 0 or less) report 0, which the client reads as not
        // waiting.
        int remainingSeconds = record == null || record.selfRitualAvailable() || record.releaseAtMillis() <= 0
                ? 0
                : (int) Math.max(0L, (record.releaseAtMillis() - System.currentTimeMillis() + 999L) / 1000L);
        ServerPlayNetworking.send(player,
                new RuletaDeathSpectatorPayload(remainingSeconds > 0, remainingSeconds));
    }

    /**
     * Only players still online, alive and in spectator mode are listed; records for offline
     * players and self-ritual records are left out.
     */
    public static List<ServerPlayer> deathSpectatorPlayers(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
        if (!RuletaServerConfig.deathSpectatorEnabled()) {
            return List.of();
        }
        // A release time above 0 marks a timed penalty that has started; records with 0 are still
        // pending placement.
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
        if (player.isDeadOrDying() || player.gameMode() != GameType.SPECTATOR) {
            return false;
        }
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        return record != null && !record.selfRitualAvailable() && record.releaseAtMillis() > 0;
    }

    public static boolean reviveDeathSpectator(MinecraftServer server, ServerPlayer player) {
        ensurePersistentChallengesLoaded(server);
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        // Pending records without self-ritual (release time 0) cannot be revived here; health is
        // restored only after the release itself succeeded.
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
        DeathSpectatorRecord record = deathSpectatorData.get(player.getUUID());
        if (record == null || player.isDeadOrDying()) {
            return;
        }

        // A missing dimension or failed teleport is logged but does not stop the forced death, so
        // the player dies where they are.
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
        // The record is removed and saved before the kill, so the death does not find a live
        // spectator record for this player.
        player.setGameMode(record.previousGameMode());
        deathSpectatorData.remove(player.getUUID());
        saveDeathSpectatorData(server);
        syncDeathSpectatorStatus(player);
        // Health is lowered to at most 1 before the damage so the hit is lethal even if the damage
        // is reduced.
        player.setHealth(Math.min(1F, player.getMaxHealth()));

        // Kill the player through the normal damage pipeline and mark the death as forced.
        FORCED_SELF_RITUAL_DEATHS.add(player.getUUID());
        ServerLevel currentLevel = player.level();
        player.hurtServer(currentLevel, currentLevel.damageSources().generic(), 1_000_000_000F);
        // If the player survived the hit, the forced-death mark is cleared so it cannot apply to a
        // later, unrelated death.
        if (!player.isDeadOrDying()) {
            FORCED_SELF_RITUAL_DEATHS.remove(player.getUUID());
        }
    }

    private static void tickDeathSpectators(MinecraftServer server) {
        // Pending records are placed first, even when the feature is off, so self-ritual players
        // are still kept in spectator mode.
        restorePendingDeathSpectators(server);
        if (!RuletaServerConfig.deathSpectatorEnabled()) {
            clearDeathSpectatorPenalties(server);
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            enforceDeathSpectator(server, player);
        }
    }

    /**
     * Self-ritual records are handled separately and never receive a release time here; timed
     * records that have started are skipped.
     */
    private static void restorePendingDeathSpectators(MinecraftServer server) {
        for (DeathSpectatorRecord record : deathSpectatorData.records()) {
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
            if (record.releaseAtMillis() > 0) {
                continue;
            }

            ServerPlayer player = server.getPlayerList().getPlayer(record.playerId());
            // Placement waits until the player is online and alive; the record stays pending until
            // then.
            if (player == null || player.isDeadOrDying()
                    || !RuletaServerConfig.deathSpectatorEnabled() && !record.selfRitualAvailable()) {
                continue;
            }
            // The return point is the player's position at placement, i.e. where they respawned,
            // and the timer starts from now.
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

    /**
     * Self-ritual players and players in an active ritual keep their records. Offline or dead
     * players lose them without being teleported. The return value counts every record seen, not
     * only the ones removed.
     */
    public static int clearDeathSpectatorPenalties(MinecraftServer server) {
        ensurePersistentChallengesLoaded(server);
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
            // A failed release leaves the player in spectator mode with the record in place.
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
        // Pending records (release time 0 or less) are handled by restorePendingDeathSpectators,
        // not here.
        if (record == null || record.releaseAtMillis() <= 0 || player.isDeadOrDying()) {
            return;
        }
        // Release waits while a self-ritual is possible or running, even after the time has
        // passed.
        if (!record.selfRitualAvailable()
                && !RuletaEspadaVelkris.isSelfRitualActive(server, player.getUUID())
                && System.currentTimeMillis() >= record.releaseAtMillis()) {
            releaseDeathSpectator(server, player, record, "message.ruleta_velkrissafio.death_spectator_ended");
            return;
        }
        // Spectator mode is forced back every tick so the player cannot leave it before release.
        if (player.gameMode() != GameType.SPECTATOR) {
            player.setGameMode(GameType.SPECTATOR);
        }
    }

    private static boolean releaseDeathSpectator(MinecraftServer server, ServerPlayer player,
                                                DeathSpectatorRecord record, String messageKey) {
        ServerLevel returnLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension()));
        // Each failure returns false before any state change, so the record stays and the release
        // can be retried.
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
        // Adding a challenge that is already permanent does nothing, so its effect timers are not
        // reset.
        if (!permanentChallenges.add(challenge)) {
            return;
        }
        // Each new permanent challenge gets an empty per-player timer map, filled as players
        // receive the effect.
        nextPermanentEffectTicks.put(challenge, new HashMap<>());
        persistentChallengeData.add(challenge.id());
        persistentChallengeData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
        syncPermanentChallenges(server);
    }

    /**
     * Sends the full list of permanent challenge ids to one connection through the given sender.
     */
    public static void syncPermanentChallenges(MinecraftServer server, PacketSender sender) {
        ensurePersistentChallengesLoaded(server);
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

}
