// Stand-in for Minecraft's LocalPlayer: the player this client plays. What it does goes to the server the
// way the game's packets would: sprint changes, jumps and the respawn request.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Asks the server to respawn this dead player. */
    public void respawn() {
        ServerPlayer source = serverPlayer();
        // Respawns at once, only when dead; Minecraft just sends a respawn request.
        if (source != null && source.isDeadOrDying()) {
            ServerPlayer respawned = source.level().getServer().getPlayerList().respawn(source, false);
            Host.print("[client respawn " + getName().getString() + "] at " + respawned.blockPosition().getX() + " " + respawned.blockPosition().getY() + " "
                    + respawned.blockPosition().getZ());
            syncFromServer();
            Minecraft.getInstance().onRespawn();
        }
    }

    /** The sprint state changes on the client, and the change goes to the server. */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        ServerPlayer source = serverPlayer();
        if (source != null && isSprinting() == sprinting && source.isSprinting() != sprinting) {
            source.setSprinting(sprinting);
        }
    }
}
