// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), with
// what permission level, and where its feedback goes (printed through standin.Host).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.PermissionSetSupplier;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import standin.Host;

public class CommandSourceStack implements SharedSuggestionProvider, PermissionSetSupplier {
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(
            new LiteralMessage("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final PermissionSet permissions;

    // Stand-in constructor: player is null for the server console.
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String name, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = name;
        this.permissions = PermissionSet.forLevel(permissionLevel);
    }

    // Stand-in constructor: a player's source (its name and current permission level).
    public CommandSourceStack(ServerPlayer player) {
        this(player.level().getServer(), player, player.getName().getString(), player.permissions().level());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Entity getEntity() {
        // Only the player or null here; in the game the source can be any entity, such as one set
        // by /execute as.
        return player;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (player == null) {
            throw ERROR_NOT_ENTITY.create();
        }
        return player;
    }

    public ServerLevel getLevel() {
        return player != null ? (ServerLevel) player.level() : server.overworld();
    }

    @Override
    public PermissionSet permissions() {
        return permissions;
    }

    // Feedback to the source; with broadcastToAdmins the other operators online also see "[NAME: text]".
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToAdmins) {
        Component message = messageSupplier.get();
        Host.print("[feedback " + textName + "] " + message.getString());
        if (broadcastToAdmins) {
            Component notice = Component.literal("[" + textName + ": " + message.getString() + "]")
                    .withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC);
            for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                if (online != player && online.permissions().hasPermission(Permissions.COMMANDS_MODERATOR)) {
                    online.sendSystemMessage(notice);
                }
            }
        }
    }

    // The game shows failures to the source in red.
    public void sendFailure(Component message) {
        Component red = message.copy().withStyle(ChatFormatting.RED);
        Host.print("[failure " + textName + "] " + red.getString());
    }
}
