// Stand-in for Minecraft's EntitySelector, reduced to what a single-player argument needs: a player
// name, a UUID, or @s (the source's own player), resolved against the server's player list.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;
    private final UUID uuid;
    private final boolean self;

    // Exactly one of: a name, a UUID, or self (@s).
    public EntitySelector(String playerName, UUID uuid, boolean self) {
        this.playerName = playerName;
        this.uuid = uuid;
        this.self = self;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found;
        if (self) {
            found = source.getPlayer();
        } else if (uuid != null) {
            found = source.getServer().getPlayerList().getPlayer(uuid);
        } else {
            found = source.getServer().getPlayerList().getPlayerByName(playerName);
        }
        if (found == null) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return found;
    }

    @Override
    public String toString() {
        return self ? "@s" : uuid != null ? uuid.toString() : playerName;
    }
}
