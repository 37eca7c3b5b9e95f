// Stand-in for Minecraft's EntityArgument, the single-player form: reads one name (or UUID, or @s)
// and finds that online player when the command runs ("No player was found" otherwise).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/**
 * Offers no suggestions, since listSuggestions is not overridden; Minecraft's suggests online
 * player names and selectors.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(
            new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(
            new LiteralMessage("Invalid name or UUID"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        // Only @s parses here; Minecraft's parser also reads @p, @r, @a, @e and bracketed options.
        if (text.startsWith("@")) {
            if (!text.equals("@s")) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, text);
            }
            return new EntitySelector(null, null, true);
        }
        // Names up to 36 characters pass here; Minecraft's parser rejects names longer than 16.
        if (text.isEmpty() || text.length() > 36) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        if (text.length() == 36) {
            try {
                return new EntitySelector(null, UUID.fromString(text), false);
            } catch (IllegalArgumentException notUuid) {
                // Read as a name below.
            }
        }
        return new EntitySelector(text, null, false);
    }

    @Override
    public String toString() {
        return "entity(player)";
    }
}
