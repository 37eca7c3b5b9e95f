// Stand-in for Minecraft's ClientLevel: the client's view of the level its player is in. It mirrors the
// server's level (the same entities the game would sync), read through the connection.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        super(OVERWORLD, true);
        this.connection = connection;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        // Each call resyncs players from the server; Minecraft's players() just returns its list.
        return connection.clientPlayers(this, Minecraft.getInstance().player);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        ServerLevel level = serverLevel();
        return level == null ? List.of() : level.getEntitiesOfClass(type, area, predicate);
    }

    /** The entities the client would draw this frame. */
    public Iterable<Entity> entitiesForRendering() {
        ServerLevel level = serverLevel();
        return level == null ? List.of() : List.copyOf(level.getAllEntities());
    }

    /** Stand-in: the server level this client level mirrors (the local player's). */
    public ServerLevel serverLevel() {
        ServerPlayer self = connection.serverPlayer();
        return self == null ? null : self.level();
    }
}
