/*
 * Runs one shared daily mission per server. It picks one of five challenges, counts each player's
 * progress from mob kills and block breaks, and gives a shulker box of rewards once a player
 * reaches the goal. The mission rotates at the next 09:00 in the host's time zone. State is kept
 * in saved data in the overworld's storage and cached in static fields together with the server it
 * belongs to. ensureLoaded runs at every entry point before that cache is read. Each mission or
 * progress change sends a status payload to the players affected.
 */
package me.obrino.ruletavelkrissafio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

public final class RuletaMisionDiaria {
    /**
     * Hour of day, in the host's default time zone, at which nextDailyResetMillis places each
     * expiry.
     */
    private static final int DAILY_RESET_HOUR = 9;
    /**
     * UUIDs are stored as strings. A malformed string becomes a DataResult error instead of an
     * exception.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(
            value -> {
                try {
                    return DataResult.success(UUID.fromString(value));
                } catch (IllegalArgumentException exception) {
                    return DataResult.error(() -> "Invalid player UUID: " + value);
                }
            },
            UUID::toString
    );
    private static final Codec<PlayerProgress> PLAYER_PROGRESS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("player_id").forGetter(PlayerProgress::playerId),
            Codec.INT.fieldOf("progress").forGetter(PlayerProgress::progress)
    ).apply(instance, PlayerProgress::new));
    /**
     * Every field is optional. A save with no data decodes to an expiry of 0, which is always in
     * the past, so ensureLoaded rotates to a fresh mission. The completed set is written out as a
     * list copy.
     */
    private static final Codec<DailyMissionData> DAILY_MISSION_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("mission_id", "").forGetter(data -> data.missionId),
            Codec.LONG.optionalFieldOf("expires_at_millis", 0L).forGetter(data -> data.expiresAtMillis),
            PLAYER_PROGRESS_CODEC.listOf().optionalFieldOf("progress", List.of()).forGetter(DailyMissionData::progressRecords),
            UUID_CODEC.listOf().optionalFieldOf("completed_players", List.of()).forGetter(data -> List.copyOf(data.completedPlayers))
    ).apply(instance, DailyMissionData::new));
    /**
     * The no-argument constructor supplies the data when none is saved yet, and the codec handles
     * saved data.
     */
    private static final SavedDataType<DailyMissionData> DAILY_MISSION_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "daily_mission"),
            DailyMissionData::new,
            DAILY_MISSION_CODEC,
            DataFixTypes.LEVEL
    );

    /**
     * Shows which server the cached missionData and currentMission belong to. It is compared by
     * reference, and a different server triggers a reload.
     */
    private static MinecraftServer loadedServer;
    private static DailyMissionData missionData;
    private static RuletaDesafio currentMission;

    private RuletaMisionDiaria() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RuletaMisionDiaria::tick);

        // Counts only deaths of Mob entities whose damage source entity is a player. MONSTER kills
        // feed the hunting mission and CREATURE kills feed the animal mission. Other categories
        // are ignored.
        ServerLivingEntityEvents.AFTER_DEATH.register((LivingEntity entity, DamageSource source) -> {
            if (!(entity instanceof Mob)) {
                return;
            }
            Entity attacker = source.getEntity();
            if (attacker instanceof ServerPlayer player) {
                if (entity.getType().getCategory() == MobCategory.MONSTER) {
                    incrementForMission(player, RuletaDesafio.MISION_CAZA, 1);
                } else if (entity.getType().getCategory() == MobCategory.CREATURE) {
                    incrementForMission(player, RuletaDesafio.MISION_ANIMALES, 1);
                }
            }
        });

        // One block can match several checks, but incrementForMission ignores every mission except
        // the current one.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            if (isOre(state)) {
                incrementForMission(serverPlayer, RuletaDesafio.MISION_MINERIA, 1);
            }
            if (state.is(BlockTags.LOGS)) {
                incrementForMission(serverPlayer, RuletaDesafio.MISION_MADERA, 1);
            }
            if (state.is(BlockTags.CROPS)) {
                incrementForMission(serverPlayer, RuletaDesafio.MISION_CULTIVO, 1);
            }
        });

        // Loads the data if needed, then sends the joining player the current status.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ensureLoaded(server);
            sendStatus(handler.player);
        });

        // Clears the cache only when the stopping server is the one it was loaded for.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            if (loadedServer == server) {
                loadedServer = null;
                missionData = null;
                currentMission = null;
            }
        });
    }

    public static RuletaDesafio currentMission() {
        return currentMission;
    }

    /**
     * Returns false for null, for a non-daily challenge, for the mission already running, or when
     * the current mission has expired. Otherwise it switches missions but keeps the existing
     * expiry, and clears everyone's progress and completion.
     */
    public static boolean replaceMission(MinecraftServer server, RuletaDesafio replacement) {
        ensureLoaded(server);
        if (replacement == null || !replacement.isDailyMission()
                || replacement == currentMission
                || missionData.expiresAtMillis <= System.currentTimeMillis()) {
            return false;
        }

        currentMission = replacement;
        missionData.reset(replacement.id(), missionData.expiresAtMillis);
        missionData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendStatus(player);
        }
        return true;
    }

    private static boolean isOre(BlockState state) {
        return state.is(BlockTags.COAL_ORES)
                || state.is(BlockTags.IRON_ORES)
                || state.is(BlockTags.COPPER_ORES)
                || state.is(BlockTags.GOLD_ORES)
                || state.is(BlockTags.REDSTONE_ORES)
                || state.is(BlockTags.EMERALD_ORES)
                || state.is(BlockTags.LAPIS_ORES)
                || state.is(BlockTags.DIAMOND_ORES)
                || state.is(Blocks.NETHER_QUARTZ_ORE)
                || state.is(Blocks.NETHER_GOLD_ORE)
                || state.is(Blocks.ANCIENT_DEBRIS);
    }

    /**
     * Expiry is checked against wall-clock time on every tick, not against game time.
     */
    private static void tick(MinecraftServer server) {
        ensureLoaded(server);

        long now = System.currentTimeMillis();
        if (missionData.expiresAtMillis <= now) {
            rotateMission(server, now);
        }
    }

    /**
     * Runs in full only the first time a given server is seen. An invalid stored id or a past
     * expiry causes a rotation. Otherwise the expiry is realigned to the next reset. For example,
     * if it is 08:00 and the stored expiry is 09:00 tomorrow, it is pulled back to 09:00 today.
     */
    private static void ensureLoaded(MinecraftServer server) {
        if (loadedServer == server) {
            return;
        }

        SavedDataStorage storage = server.overworld().getDataStorage();
        missionData = storage.computeIfAbsent(DAILY_MISSION_DATA_TYPE);
        loadedServer = server;
        currentMission = missionFromId(missionData.missionId);

        long now = System.currentTimeMillis();
        if (currentMission == null || missionData.expiresAtMillis <= now) {
            rotateMission(server, now);
        } else if (missionData.expiresAtMillis != nextDailyResetMillis(now)) {
            missionData.expiresAtMillis = nextDailyResetMillis(now);
            missionData.setDirty();
            storage.scheduleSave();
        }
    }

    private static void rotateMission(MinecraftServer server, long now) {
        RuletaDesafio previousMission = currentMission;
        List<RuletaDesafio> missions = List.of(
                RuletaDesafio.MISION_CAZA,
                RuletaDesafio.MISION_MINERIA,
                RuletaDesafio.MISION_MADERA,
                RuletaDesafio.MISION_CULTIVO,
                RuletaDesafio.MISION_ANIMALES
        );
        // Leaves out the previous mission so consecutive days differ. When the stored id was
        // invalid, the previous mission is null and all five are eligible. Otherwise four are.
        List<RuletaDesafio> choices = missions.stream()
                .filter(mission -> mission != previousMission)
                .toList();
        currentMission = choices.get(ThreadLocalRandom.current().nextInt(choices.size()));
        // Clears all progress and completion and sets the expiry to the next 09:00.
        missionData.reset(currentMission.id(), nextDailyResetMillis(now));
        missionData.setDirty();
        server.overworld().getDataStorage().scheduleSave();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendStatus(player);
        }
    }

    /**
     * At 08:30 this returns 09:00 the same day. At 09:00 exactly, or at 14:00, it returns 09:00
     * the next day, because isAfter is strict.
     */
    private static long nextDailyResetMillis(long nowMillis) {
        ZoneId hostZone = ZoneId.systemDefault();
        ZonedDateTime now = Instant.ofEpochMilli(nowMillis).atZone(hostZone);
        ZonedDateTime reset = now
                .withHour(DAILY_RESET_HOUR)
                .withMinute(0)
                .withSecond(0)
                .withNano(0);
        if (!reset.isAfter(now)) {
            reset = reset.plusDays(1);
        }
        return reset.toInstant().toEpochMilli();
    }

    /**
     * Returns null for unknown ids and for challenges that are not daily missions, which makes
     * ensureLoaded rotate.
     */
    private static RuletaDesafio missionFromId(String missionId) {
        RuletaDesafio challenge = RuletaDesafio.fromId(missionId);
        return challenge != null && challenge.isDailyMission() ? challenge : null;
    }

    private static void incrementForMission(ServerPlayer player, RuletaDesafio mission, int amount) {
        MinecraftServer server = player.level().getServer();
        ensureLoaded(server);
        // Spectators, players who already finished, and events for any other mission change
        // nothing.
        if (currentMission != mission || player.isSpectator() || missionData.completedPlayers.contains(player.getUUID())) {
            return;
        }

        int previousProgress = missionData.progress.getOrDefault(player.getUUID(), 0);
        // Progress is clamped to the goal. With a goal of 25 and progress of 24, adding 1 gives 25
        // and completes the mission. An unchanged value returns early, so nothing is marked dirty
        // or sent.
        int newProgress = Math.min(goal(mission), previousProgress + amount);
        if (newProgress == previousProgress) {
            return;
        }

        missionData.progress.put(player.getUUID(), newProgress);
        // Every change marks the data dirty, but a save is scheduled here only when a player
        // completes the mission.
        missionData.setDirty();
        if (newProgress >= goal(mission)) {
            // Adding the player to the completed set before granting the reward means later events
            // return early, so the reward is granted once per mission.
            missionData.completedPlayers.add(player.getUUID());
            server.overworld().getDataStorage().scheduleSave();
            grantReward(player, mission);
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    RuletaSounds.MISSION_COMPLETE,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }

        sendStatus(player);
    }

    private static void sendStatus(ServerPlayer player) {
        // Sends nothing when there is no mission or when the client has not registered the status
        // channel.
        if (currentMission == null || !ServerPlayNetworking.canSend(player, RuletaMisionDiariaPayload.TYPE)) {
            return;
        }

        UUID playerId = player.getUUID();
        ServerPlayNetworking.send(
                player,
                new RuletaMisionDiariaPayload(
                        currentMission.id(),
                        missionData.progress.getOrDefault(playerId, 0),
                        goal(currentMission),
                        missionData.expiresAtMillis,
                        missionData.completedPlayers.contains(playerId)
                )
        );
    }

    private static int goal(RuletaDesafio mission) {
        // Target counts for the five daily missions. Any other challenge throws, so callers must
        // pass only daily missions.
        return switch (mission) {
            case MISION_CAZA -> 25;
            case MISION_MINERIA -> 32;
            case MISION_MADERA -> 128;
            case MISION_CULTIVO -> 64;
            case MISION_ANIMALES -> 20;
            default -> throw new IllegalArgumentException("Not a daily mission: " + mission);
        };
    }

    private static void grantReward(ServerPlayer player, RuletaDesafio mission) {
        List<ItemStack> rewardItems = new ArrayList<>();
        switch (mission) {
            case MISION_CAZA -> {
                rewardItems.add(new ItemStack(Items.DIAMOND, 8));
                rewardItems.add(new ItemStack(Items.EMERALD, 16));
                rewardItems.add(new ItemStack(Items.GOLDEN_APPLE, 4));
                rewardItems.add(new ItemStack(Items.TOTEM_OF_UNDYING));
            }
            case MISION_MINERIA -> {
                rewardItems.add(new ItemStack(Items.NETHERITE_INGOT));
                rewardItems.add(new ItemStack(Items.DIAMOND, 8));
                rewardItems.add(new ItemStack(Items.GOLD_INGOT, 16));
                rewardItems.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 32));
            }
            case MISION_MADERA -> {
                rewardItems.add(new ItemStack(Items.DIAMOND, 12));
                rewardItems.add(new ItemStack(Items.GOLDEN_CARROT, 32));
                rewardItems.add(new ItemStack(Items.GOLDEN_APPLE, 4));
                rewardItems.add(new ItemStack(Items.TOTEM_OF_UNDYING));
            }
            case MISION_CULTIVO -> {
                rewardItems.add(new ItemStack(Items.DIAMOND, 8));
                rewardItems.add(new ItemStack(Items.GOLDEN_CARROT, 32));
                rewardItems.add(new ItemStack(Items.EMERALD, 16));
                rewardItems.add(new ItemStack(Items.GOLDEN_APPLE, 4));
            }
            case MISION_ANIMALES -> {
                rewardItems.add(new ItemStack(Items.DIAMOND, 8));
                rewardItems.add(new ItemStack(Items.EMERALD, 16));
                rewardItems.add(new ItemStack(Items.COOKED_BEEF, 32));
                rewardItems.add(new ItemStack(Items.GOLDEN_APPLE, 4));
            }
            default -> throw new IllegalArgumentException("Not a daily mission: " + mission);
        }

        // The rewards go into one shulker box through its container component, so the player
        // receives a single item whatever the number of rewards.
        ItemStack rewardBox = new ItemStack(Items.SHULKER_BOX);
        rewardBox.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(rewardItems));
        rewardBox.set(DataComponents.CUSTOM_NAME, Component.translatable("daily_mission.reward_box"));

        player.getInventory().placeItemBackInInventory(rewardBox);
    }

    /**
     * Serialised form of one entry from the progress map.
     */
    private record PlayerProgress(
            UUID playerId,
            int progress
    ) {
    }

    /**
     * Mutable saved state: the mission id, its expiry, per-player progress and the set of players
     * who finished.
     */
    private static final class DailyMissionData extends SavedData {
        private String missionId;
        private long expiresAtMillis;
        private final Map<UUID, Integer> progress;
        private final Set<UUID> completedPlayers;

        /**
         * Fresh-world defaults. An expiry of 0 forces a rotation on first load.
         */
        private DailyMissionData() {
            this("", 0L, List.of(), List.of());
        }

        private DailyMissionData(String missionId, long expiresAtMillis, List<PlayerProgress> progressRecords, List<UUID> completedPlayers) {
            this.missionId = missionId;
            this.expiresAtMillis = expiresAtMillis;
            // Copies the decoded lists into mutable collections, because the codec's lists cannot
            // be modified in place.
            this.progress = new HashMap<>();
            for (PlayerProgress entry : progressRecords) {
                this.progress.put(entry.playerId(), entry.progress());
            }
            this.completedPlayers = new HashSet<>(completedPlayers);
        }

        /**
         * Turns the progress map into a list of records so PLAYER_PROGRESS_CODEC can encode it.
         */
        private List<PlayerProgress> progressRecords() {
            return progress.entrySet().stream()
                    .map(entry -> new PlayerProgress(entry.getKey(), entry.getValue()))
                    .toList();
        }

        /**
         * Resets every player's progress and completion. Callers must call setDirty themselves.
         */
        private void reset(String missionId, long expiresAtMillis) {
            this.missionId = missionId;
            this.expiresAtMillis = expiresAtMillis;
            progress.clear();
            completedPlayers.clear();
        }
    }
}
