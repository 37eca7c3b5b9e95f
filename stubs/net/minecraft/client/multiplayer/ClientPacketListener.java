// Stand-in for Minecraft's ClientPacketListener: the client's connection to the (in-process) server: the
// online-player list, and which server player this client plays.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final String playerName;
    private final Map<UUID, RemotePlayer> remotePlayers = new HashMap<>();

    public ClientPacketListener(MinecraftServer server, String playerName) {
        this.server = server;
        this.playerName = playerName;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        // New PlayerInfo objects on every call; Minecraft keeps one per player, fed by packets.
        return server.getPlayerList().getPlayers().stream().map(player -> new PlayerInfo(player.getGameProfile())).toList();
    }

    /** Stand-in: the server this client is connected to. */
    public MinecraftServer server() {
        return server;
    }

    /** Stand-in: the server's player this client plays (null until it has joined). */
    public ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayerByName(playerName);
    }

    /** Stand-in: the server's player with that UUID (null when offline). */
    public ServerPlayer serverPlayer(UUID id) {
        return server.getPlayerList().getPlayer(id);
    }

    /** Stand-in: the client-side players of the level the local player is in (the local one included). */
    public List<AbstractClientPlayer> clientPlayers(ClientLevel level, LocalPlayer local) {
        ServerPlayer self = serverPlayer();
        remotePlayers.keySet().removeIf(id -> serverPlayer(id) == null);
        return server.getPlayerList().getPlayers().stream()
                .filter(player -> self == null || player.level() == self.level())
                .map(player -> local != null && player.getUUID().equals(local.getUUID()) ? (AbstractClientPlayer) local
                        : remotePlayers.computeIfAbsent(player.getUUID(), id -> new RemotePlayer(level, player.getGameProfile())))
                .peek(AbstractClientPlayer::syncFromServer)
                .toList();
    }
}
