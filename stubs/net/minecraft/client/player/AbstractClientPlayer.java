// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, mirroring the server's
// player with the same UUID (game mode, life, health, position) as the game's packets would.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Stand-in: the server's player this one mirrors (null once it has left). */
    public ServerPlayer serverPlayer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.serverPlayer(getUUID());
    }

    @Override
    protected GameType gameMode() {
        ServerPlayer source = serverPlayer();
        return source == null ? GameType.SURVIVAL : source.gameMode();
    }

    @Override
    public boolean isDeadOrDying() {
        // Reads the live server player, not packet-synced values as in Minecraft.
        ServerPlayer source = serverPlayer();
        return source != null ? source.isDeadOrDying() : super.isDeadOrDying();
    }

    @Override
    public float getHealth() {
        ServerPlayer source = serverPlayer();
        return source != null ? source.getHealth() : super.getHealth();
    }

    /** Stand-in: takes the server player's position and facing, as movement packets would bring them. */
    public void syncFromServer() {
        ServerPlayer source = serverPlayer();
        if (source != null) {
            setPos(source.getX(), source.getY(), source.getZ());
            setYRot(source.getYRot());
            setXRot(source.getXRot());
        }
    }
}
