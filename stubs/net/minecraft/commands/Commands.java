// Stand-in for Minecraft's Commands: owns the server's command dispatcher, lets Fabric mods register
// into it (CommandRegistrationCallback, fired where Fabric fires it: when Commands is built), and runs
// "/..." text for a source, reporting errors to that source the way the game does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.PermissionSetSupplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // The vanilla commands the stand-in has: /op, to make an operator of a player whose
        // client lacks the mod.
        dispatcher.register(literal("op").requires(hasPermission(LEVEL_ADMINS))
                .then(argument("targets", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer player = EntityArgument.getPlayer(ctx, "targets");
                    // The game adds the player to the ops list at the server's configured op
                    // level; here level 4 is set directly.
                    player.setPermissionLevel(LEVEL_OWNERS);
                    ctx.getSource().sendSuccess(() -> Component.literal("Made " + player.getName().getString() + " a server operator"), true);
                    return 1;
                })));
        // And /summon TYPE at the source's block, to put an entity the mod only reacts to (an animal) in the world.
        dispatcher.register(literal("summon").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("entity", StringArgumentType.greedyString()).executes(ctx -> {
                    // Only the type is read here; the game's /summon also takes a position and
                    // NBT, and also runs from the console.
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(StringArgumentType.getString(ctx, "entity")));
                    Entity entity = type == null ? null : type.spawn(ctx.getSource().getLevel(), ctx.getSource().getEntityOrException().blockPosition(), EntitySpawnReason.COMMAND);
                    if (entity == null) {
                        ctx.getSource().sendFailure(Component.literal("Unable to summon entity"));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getDisplayName().getString()), true);
                    return 1;
                })));
        // And /time set TICKS, the overworld's day time (night from 13000 to 23000).
        dispatcher.register(literal("time").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("set").then(argument("time", IntegerArgumentType.integer(0)).executes(ctx -> {
                    // Only a tick count is read here; the game's /time set also takes day, night,
                    // noon, midnight and unit suffixes.
                    int time = IntegerArgumentType.getInteger(ctx, "time");
                    ctx.getSource().getServer().overworld().setDayTime(time);
                    ctx.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
                    return time;
                }))));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    // Stand-in convenience: a dedicated server's commands with an empty build context.
    public Commands() {
        this(CommandSelection.DEDICATED, CommandBuildContext.empty());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // For .requires(...): passes when the source's permission level is at least `level`.
    public static <T extends PermissionSetSupplier> PermissionCheck<T> hasPermission(int level) {
        return new PermissionCheck<>(new Permission.HasCommandLevel(level));
    }

    // Runs "/..." (the slash is optional) and returns the command's result, 0 when it failed.
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(text, source), text);
    }

    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // The line under the error: up to ten characters before the cursor, the rest, then <--[HERE].
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder context = new StringBuilder();
                if (cursor > 10) {
                    context.append("...");
                }
                context.append(e.getInput(), Math.max(0, cursor - 10), cursor);
                context.append(e.getInput().substring(cursor));
                context.append("<--[HERE]");
                source.sendFailure(Component.literal(context.toString()));
            }
        } catch (CommandRuntimeException e) {
            source.sendFailure(e.getComponent());
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            System.err.println("Command exception: /" + command);
            e.printStackTrace();
        }
        return 0;
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
