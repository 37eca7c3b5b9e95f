// Stand-in for Minecraft's PlayerList: the players online; joining, leaving, respawning, and chat to all of them.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : List.copyOf(players)) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void broadcastSystemToTeam(Player source, Component message) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (player != source && source.getTeam() != null && player.getTeam() == source.getTeam()) {
                player.sendSystemMessage(message);
            }
        }
    }

    public void broadcastSystemToAllExceptTeam(Player source, Component message) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (source.getTeam() == null || player.getTeam() != source.getTeam()) {
                player.sendSystemMessage(message);
            }
        }
    }

    // Stand-in: a player logs in (offline-mode UUID from the name), stands on the ground at the world spawn,
    // "NAME joined the game" goes to everyone, then Fabric's JOIN fires.
    public ServerPlayer addPlayer(String name, int permissionLevel, boolean moddedClient) {
        if (getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(uuid, name));
        player.moddedClient = moddedClient;
        player.setPermissionLevel(permissionLevel);
        moveToSpawn(player, level);
        players.add(player);
        level.addNewPlayer(player);
        broadcastSystemMessage(Component.translatableWithFallback("multiplayer.player.joined", "%s joined the game",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.sender(player), server);
        return player;
    }

    // Stand-in: the player disconnects: Fabric's DISCONNECT, then it leaves its level and the list.
    public void removePlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.level().removePlayerImmediately(player);
        players.remove(player);
        broadcastSystemMessage(Component.translatableWithFallback("multiplayer.player.left", "%s left the game",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            removePlayer(player);
        }
    }

    // Brings the player back at the world spawn in the overworld, then fires AFTER_RESPAWN.
    // keepAllPlayerData is the game's "alive" flag (true only for the return from the End); after a death
    // it is false: full health and food, no effects, no fire, no experience (the inventory dropped at death). The game makes a new ServerPlayer here;
    // the stand-in returns the same object, so oldPlayer == newPlayer for the listeners.
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        // Any bed or respawn anchor is ignored here; the game sends the player to a set and usable
        // one instead of the world spawn.
        ServerLevel level = server.overworld();
        player.level().removePlayerImmediately(player);
        if (!keepAllPlayerData) {
            player.revive();
            player.removeAllEffects();
            player.setAbsorptionAmount(0.0F);
            player.setRemainingFireTicks(0);
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(5.0F);
            player.setHealth(player.getMaxHealth());
            player.experienceLevel = 0;
            player.totalExperience = 0;
            player.experienceProgress = 0.0F;
        }
        player.setLevel(level);
        moveToSpawn(player, level);
        level.addNewPlayer(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, keepAllPlayerData);
        return player;
    }

    private static void moveToSpawn(ServerPlayer player, ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        // Always the centre of the exact spawn block, with no spread; the game scatters players
        // within the spawnRadius rule around it.
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;
    }
}
