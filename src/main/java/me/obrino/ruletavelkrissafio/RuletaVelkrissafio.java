/*
 * Wires a Fabric mod together on the server. It registers network payload types, game subsystems,
 * tick and lifecycle hooks, packet receivers and the admin-only /ruleta command tree. Requests
 * from chat commands, from the client menu packets and from scheduled random events all end in
 * activateChallenge. That method either unlocks a mob, replaces the daily mission or schedules the
 * challenge in RuletaEfectos, then broadcasts a roulette animation packet. Pending random events
 * and the per-server draw history live in static maps keyed by server. They are loaded lazily from
 * overworld saved data on the first end-of-tick callback and written back periodically, on every
 * change and when the server stops. Packet handlers move onto the server thread with execute
 * before touching any of this state.
 */
package me.obrino.ruletavelkrissafio;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point; every member is static, so the state below belongs to the class rather than to
 * an instance, and per-server data is separated only by the server keys of the maps.
 */
public class RuletaVelkrissafio implements ModInitializer {
    public static final String MOD_ID = "ruleta_velkrissafio";
    /**
     * One week expressed in minutes (7 × 24 × 60 = 10080); handleRandomEventRequest rejects any
     * scheduling delay above it.
     */
    public static final int MAX_EVENT_DELAY_MINUTES = 7 * 24 * 60;
    /**
     * Upper bound on the text broadcast by the color command, checked after a preset id has been
     * replaced by its notification description.
     */
    private static final int MAX_CHALLENGE_LENGTH = 512;
    /**
     * Pending random events per server. A missing key means nothing is pending, so the code
     * removes a server's list as soon as it becomes empty.
     */
    private static final Map<MinecraftServer, List<ScheduledRandomEvent>> SCHEDULED_EVENTS = new HashMap<>();
    /**
     * Challenges already drawn by activateRandomChallenge in the current cycle; the set is cleared
     * once every eligible challenge has been drawn, so draws do not repeat within a cycle.
     */
    private static final Map<MinecraftServer, Set<RuletaDesafio>> RANDOM_CHALLENGE_HISTORY = new HashMap<>();
    /**
     * Servers whose saved schedule has already been read, tracked by identity.
     * persistScheduledEvents does nothing until a server is in this set, so empty in-memory state
     * can never overwrite saved data that has not been loaded yet.
     */
    private static final Set<MinecraftServer> LOADED_SCHEDULES = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Persisted form of one event. It stores the ticks still remaining rather than an absolute due
     * tick, so loading can rebase the event onto the current server tick count.
     */
    private static final Codec<ScheduledEventRecord> SCHEDULED_EVENT_RECORD_CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
                Codec.LONG.fieldOf("remaining_ticks").forGetter(ScheduledEventRecord::remainingTicks),
                Codec.LONG.fieldOf("interval_ticks").forGetter(ScheduledEventRecord::intervalTicks),
                Codec.BOOL.fieldOf("repeat").forGetter(ScheduledEventRecord::repeat)
        ).apply(instance, ScheduledEventRecord::new));

    /**
     * Both fields are optional and default to empty lists, so saved data missing either key still
     * decodes.
     */
    private static final Codec<ScheduledEventsData> SCHEDULED_EVENTS_CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
                SCHEDULED_EVENT_RECORD_CODEC.listOf().optionalFieldOf("events", List.of())
                        .forGetter(ScheduledEventsData::events),
                Codec.STRING.listOf().optionalFieldOf("random_history", List.of())
                        .forGetter(ScheduledEventsData::randomHistory)
        ).apply(instance, ScheduledEventsData::new));

    /**
     * Saved-data descriptor: the namespaced id names the storage entry, the no-argument
     * constructor supplies fresh data when none exists, and the codec reads and writes it.
     */
    private static final SavedDataType<ScheduledEventsData> SCHEDULED_EVENTS_DATA_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(MOD_ID, "scheduled_events"),
            ScheduledEventsData::new,
            SCHEDULED_EVENTS_CODEC,
            DataFixTypes.LEVEL);

    /**
     * Holds the saved-data object obtained in ensureScheduledEventsLoaded. It is set to null on
     * server stop, and persistScheduledEvents checks for null before writing.
     */
    private static ScheduledEventsData scheduledEventsData;
    /**
     * Counts end-of-tick callbacks since the last periodic save; reset to zero after loading and
     * after each periodic save.
     */
    private static int scheduleSaveTicks;

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Config is loaded first so that the subsystems and handlers registered below read
        // configured values.
        RuletaServerConfig.load();
        RuletaSounds.register();
        // Payload types must be registered before any send or receive of them; these clientbound
        // types are the ones the server pushes to clients.
        PayloadTypeRegistry.clientboundPlay().register(RuletaPayload.TYPE, RuletaPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaPenaltyTimerPayload.TYPE, RuletaPenaltyTimerPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaTimerPayload.TYPE, RuletaTimerPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaActiveEventsPayload.TYPE,RuletaActiveEventsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaRedSkyPayload.TYPE, RuletaRedSkyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaCambiosPayload.TYPE, RuletaCambiosPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaMisionDiariaPayload.TYPE, RuletaMisionDiariaPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaServerConfigPayload.TYPE, RuletaServerConfigPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaDeathSpectatorPayload.TYPE, RuletaDeathSpectatorPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaDeathAnimationPayload.TYPE, RuletaDeathAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaRitualTargetsPayload.TYPE, RuletaRitualTargetsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaRitualStepPayload.TYPE, RuletaRitualStepPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaMenuPayload.TYPE, RuletaMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaMobsPayload.TYPE, RuletaMobsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaInkPayload.TYPE, RuletaInkPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RuletaBombaStatePayload.TYPE, RuletaBombaStatePayload.CODEC);
        // Serverbound types are registered here so that the global receivers further down can be
        // attached to them.
        PayloadTypeRegistry.serverboundPlay().register(
                RuletaDeathSpectatorDurationPayload.TYPE,
                RuletaDeathSpectatorDurationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                RuletaAutoScheduleStatusPayload.TYPE,
                RuletaAutoScheduleStatusPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaActivationPayload.TYPE, RuletaActivationPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaStopChallengePayload.TYPE, RuletaStopChallengePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaRandomEventPayload.TYPE, RuletaRandomEventPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaStopAutoSchedulePayload.TYPE, RuletaStopAutoSchedulePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaRitualStartPayload.TYPE, RuletaRitualStartPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaRitualActionPayload.TYPE, RuletaRitualActionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RuletaBombaEscapePayload.TYPE, RuletaBombaEscapePayload.CODEC);
        RuletaStatusEffects.register();
        CreeperTinta.register();
        BombaVoladora.register();
        MeteorShockwaveEntity.register();
        RuletaItemCleaner.register();
        RuletaMobs.register();
        RuletaEfectos.register();
        RuletaMisionDiaria.register();
        RuletaPenalizaciones.register();
        RuletaEspadaVelkris.register();
        // Runs after every server tick; besides firing due events, it performs the first-time load
        // of saved schedules.
        ServerTickEvents.END_SERVER_TICK.register(RuletaVelkrissafio::processScheduledEvents);
        // Persisting has to come before the removals, because persistScheduledEvents returns early
        // once the server has left LOADED_SCHEDULES or scheduledEventsData is null, and the final
        // save would then be skipped.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            persistScheduledEvents(server);
            SCHEDULED_EVENTS.remove(server);
            RANDOM_CHALLENGE_HISTORY.remove(server);
            LOADED_SCHEDULES.remove(server);
            scheduledEventsData = null;
        });
        // Brings a joining player up to date with permanent challenges, active challenges and
        // red-sky state. Admins whose client can receive the packet also get the
        // automatic-schedule flag, which drives the menu's stop button.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            RuletaEfectos.syncPermanentChallenges(server, sender);
            RuletaEfectos.syncActiveChallenges(server, sender);
            RuletaEfectos.syncRedSky(server, handler.player);
            if (handler.player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                    && ServerPlayNetworking.canSend(handler.player, RuletaAutoScheduleStatusPayload.TYPE)) {
                ServerPlayNetworking.send(handler.player, new RuletaAutoScheduleStatusPayload(
                        hasAutomaticSchedule(server)));
            }
            // Every client that supports the channel gets the current duration limits and the
            // death-spectator minutes, whether or not the player is an admin.
            if (ServerPlayNetworking.canSend(handler.player, RuletaServerConfigPayload.TYPE)) {
                ServerPlayNetworking.send(handler.player, new RuletaServerConfigPayload(
                        RuletaServerConfig.defaultDurationSeconds(), RuletaServerConfig.maxDurationSeconds(),
                        RuletaServerConfig.deathSpectatorDurationMinutes()));
            }
        });

        // Receivers are invoked off the server thread; execute queues the work on the server
        // thread so that game and static state are touched from one thread only.
        ServerPlayNetworking.registerGlobalReceiver(RuletaActivationPayload.TYPE, (payload, context) -> context.server().execute(
                () -> activateFromMenu(context.server(), context.player(), payload)));
        // Stops one challenge chosen in the menu. The sender is re-checked for admin permission
        // because packets bypass the command tree's permission requirement.
        ServerPlayNetworking.registerGlobalReceiver(RuletaStopChallengePayload.TYPE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.no_permission_activate"));
                return;
            }
            RuletaDesafio challenge = RuletaDesafio.fromId(payload.challengeId());
            // Orange challenges are permanent changes and are removed from the permanent list;
            // every other color is stopped as a running or pending challenge. An unknown id leaves
            // stopped false and produces the "nothing active" message.
            boolean stopped = challenge != null && (challenge.color() == RuletaColor.NARANJA
                    ? RuletaEfectos.removePermanentChallenge(context.server(), challenge)
                    : RuletaEfectos.stopChallenge(context.server(), challenge));
            if (!stopped) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.nothing_active_or_pending"));
            }
        }));
        ServerPlayNetworking.registerGlobalReceiver(RuletaRandomEventPayload.TYPE, (payload, context) -> context.server().execute(
                () -> handleRandomEventRequest(context.server(), context.player(), payload.delayMinutes(),
                        payload.repeat())));
        ServerPlayNetworking.registerGlobalReceiver(RuletaStopAutoSchedulePayload.TYPE, (payload, context) -> context.server().execute(
                () -> stopAutomaticSchedules(context.server(), context.player())));
        // Updates the death-spectator duration from the menu after an admin check and a range
        // check against the config bounds.
        ServerPlayNetworking.registerGlobalReceiver(RuletaDeathSpectatorDurationPayload.TYPE,
                (payload, context) -> context.server().execute(() -> {
                    ServerPlayer player = context.player();
                    if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
                        player.sendSystemMessage(Component.translatable(
                                "commands.ruleta.no_permission_spectator_duration"));
                        return;
                    }
                    if (payload.minutes() < RuletaServerConfig.MIN_DEATH_SPECTATOR_DURATION_MINUTES
                            || payload.minutes() > RuletaServerConfig.MAX_DEATH_SPECTATOR_DURATION_MINUTES) {
                        player.sendSystemMessage(Component.translatable(
                                "commands.ruleta.invalid_spectator_duration",
                                RuletaServerConfig.MIN_DEATH_SPECTATOR_DURATION_MINUTES,
                                RuletaServerConfig.MAX_DEATH_SPECTATOR_DURATION_MINUTES));
                        return;
                    }
                    // The reply distinguishes a failed config save from success, but in both cases
                    // the config payload below is rebuilt from RuletaServerConfig and sent to
                    // every capable client.
                    boolean configSaved = RuletaEfectos.updateDeathSpectatorDuration(context.server(),
                            payload.minutes());
                    player.sendSystemMessage(Component.translatable(
                            configSaved ? "commands.ruleta.spectator_duration_updated"
                                    : "commands.ruleta.spectator_duration_save_failed", payload.minutes()));
                    RuletaServerConfigPayload configPayload = new RuletaServerConfigPayload(
                            RuletaServerConfig.defaultDurationSeconds(),
                            RuletaServerConfig.maxDurationSeconds(),
                            RuletaServerConfig.deathSpectatorDurationMinutes());
                    for (ServerPlayer onlinePlayer : context.server().getPlayerList().getPlayers()) {
                        if (ServerPlayNetworking.canSend(onlinePlayer, RuletaServerConfigPayload.TYPE)) {
                            ServerPlayNetworking.send(onlinePlayer, configPayload);
                        }
                    }
                }));

        // The permission requirement sits on the root literal, so every subcommand below inherits
        // it.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
            dispatcher.register(literal("ruleta")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(literal("retos")
                    .executes(ctx -> {
                        // Lists each category with its label, title and command alias in the
                        // category's color; the result is the number of categories.
                        ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.categories.choose"), false);
                        for (RuletaColor color : RuletaColor.values()) {
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.ruleta.categories.entry",
                                    Component.translatable(color.labelTranslationKey()),
                                    Component.translatable(color.titleTranslationKey()),
                                    color.commandAlias()).withStyle(style -> style.withColor(color.notificationArgb()).withBold(true)), false);
                        }
                        return RuletaColor.values().length;
                    })
                    .then(argument("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(colorCommandSuggestions(), builder))
                        .executes(ctx -> {
                            // Lists the challenges of one category. An unrecognised color gives a
                            // failure and result 0.
                            String colorInput = StringArgumentType.getString(ctx, "color");
                            RuletaColor selectedColor = RuletaColor.fromInput(colorInput);
                            if (selectedColor == null) {
                                ctx.getSource().sendFailure(Component.translatable("commands.ruleta.invalid_category"));
                                return 0;
                            }
                            // The purple category consists of penalties that need a target player,
                            // so it gets its own header; both headers show the maximum and default
                            // durations.
                            ctx.getSource().sendSuccess(() -> (selectedColor == RuletaColor.MORADA
                                    ? Component.translatable("commands.ruleta.penalties.header",
                                            RuletaEfectos.maxDurationSeconds(), RuletaEfectos.defaultDurationSeconds())
                                    : Component.translatable("commands.ruleta.challenges.header",
                                            Component.translatable(selectedColor.labelTranslationKey()),
                                            Component.translatable(selectedColor.titleTranslationKey()),
                                            RuletaEfectos.maxDurationSeconds(), RuletaEfectos.defaultDurationSeconds()))
                                            .withStyle(style -> style.withColor(selectedColor.notificationArgb()).withBold(true)), false);
                            int listed = 0;
                            // Only available challenges of the chosen color are listed.
                            for (RuletaDesafio challenge : RuletaDesafio.values()) {
                                if (!challenge.isAvailable() || challenge.color() != selectedColor) {
                                    continue;
                                }
                                listed++;
                                // Purple entries show the penalizacion syntax. Other entries add
                                // "[duración]" only for kinds that accept a duration: not cyan,
                                // not a mob unlock, not orange, not a one-shot reward, not a
                                // height challenge and not one that ends on the first death. Cyan
                                // entries instead append their description.
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        selectedColor == RuletaColor.MORADA
                                                ? "/ruleta penalizacion <jugador> " + challenge.commandName() + " [duración]"
                                                : "/ruleta " + selectedColor.label() + " " + challenge.commandName()
                                                        + ((selectedColor != RuletaColor.CIAN && !challenge.isPermanentMobUnlock()
                                                                && challenge.color() != RuletaColor.NARANJA
                                                                && !challenge.isOneShotReward()
                                                                && !challenge.isHeightChallenge()
                                                                && !challenge.endsOnFirstDeath()) ? " [duración]" : "")
                                                        + (selectedColor == RuletaColor.CIAN ? " — " + challenge.notificationDescription() : ""))
                                        .withStyle(style -> style.withColor(selectedColor.notificationArgb())), false);
                            }
                            // Yellow also advertises the random-mob shortcut, which is not a
                            // challenge of its own.
                            if (selectedColor == RuletaColor.AMARILLA) {
                                ctx.getSource().sendSuccess(() -> Component.literal("/ruleta mob aleatorio"), false);
                            }
                            if (listed == 0) {
                                ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.category_empty"), false);
                            }
                            // The result is the number of challenges listed.
                            return listed;
                        })))
                .then(literal("mob")
                    .then(literal("aleatorio")
                        .executes(ctx -> activateRandomMobCommand(ctx.getSource())))
                    .then(literal("random")
                        .executes(ctx -> activateRandomMobCommand(ctx.getSource())))
                    .then(argument("mob", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(RuletaMob.values())
                            .filter(mob -> !RuletaMobs.isUnlocked(ctx.getSource().getServer(), mob))
                            .map(RuletaMob::challenge)
                            .map(RuletaDesafio::commandName), builder))
                        .executes(ctx -> activateNamedMobCommand(ctx.getSource(), StringArgumentType.getString(ctx, "mob")))))
                .then(literal("penalizacion")
                    .then(argument("jugador", EntityArgument.player())
                        .then(argument("penalizacion", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(RuletaDesafio.values())
                                    .filter(RuletaDesafio::isTargetPenalty)
                                    .map(RuletaDesafio::commandName), builder))
                            .executes(ctx -> activatePlayerPenalty(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"),
                                    StringArgumentType.getString(ctx, "penalizacion"), RuletaServerConfig.defaultDurationSeconds()))
                            .then(argument("duracion", IntegerArgumentType.integer(1, 3600))
                                .executes(ctx -> activatePlayerPenalty(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"),
                                        StringArgumentType.getString(ctx, "penalizacion"), IntegerArgumentType.getInteger(ctx, "duracion")))))))
                .then(literal("interfaz")
                    .executes(ctx -> {
                        // The menu can only be opened by a player whose client supports the menu
                        // channel. The schedule status is sent first, so the menu opens with the
                        // correct stop-button state.
                        Entity entity = ctx.getSource().getEntity();
                        if (entity instanceof ServerPlayer player) {
                            if (!ServerPlayNetworking.canSend(player, RuletaMenuPayload.TYPE)) {
                                ctx.getSource().sendFailure(Component.translatable("commands.ruleta.interface_unsupported"));
                                return 0;
                            }
                            sendAutoScheduleStatus(player, ctx.getSource().getServer());
                            ServerPlayNetworking.send(player, new RuletaMenuPayload());
                            return 1;
                        }
                        ctx.getSource().sendFailure(Component.translatable("commands.ruleta.interface_ingame"));
                        return 0;
                    }))
                .then(literal("detener")
                    .executes(ctx -> {
                        // RuletaEfectos.stop leaves permanent changes in place. When it stops
                        // nothing, the reply tells apart "only permanent changes exist" from
                        // "nothing at all is active".
                        boolean stopped = RuletaEfectos.stop(ctx.getSource().getServer());
                        if (!stopped) {
                            if (RuletaEfectos.hasPermanentChallenges(ctx.getSource().getServer())) {
                                ctx.getSource().sendFailure(Component.translatable("commands.ruleta.nothing_temporary_active"));
                                return 0;
                            }
                            ctx.getSource().sendFailure(Component.translatable("commands.ruleta.nothing_active_or_pending"));
                            return 0;
                        }
                        ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.stopped_keep_permanent"), false);
                        return 1;
                    }))
            .then(literal("cambios")
                .executes(ctx -> {
                    // Lists the active permanent changes as ready-to-use removal commands; the
                    // result is how many there are, or 0 when there are none.
                    List<RuletaDesafio> changes = RuletaEfectos.permanentChallenges(ctx.getSource().getServer());
                    if (changes.isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.no_permanent_changes"), false);
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.permanent_changes_header"), false);
                    for (RuletaDesafio change : changes) {
                        ctx.getSource().sendSuccess(() -> Component.literal("• /ruleta cambios quitar " + change.commandName())
                                .withStyle(style -> style.withColor(RuletaColor.NARANJA.notificationArgb())), false);
                    }
                    return changes.size();
                })
                .then(literal("quitar")
                    .then(argument("reto", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                RuletaEfectos.permanentChallenges(ctx.getSource().getServer()).stream()
                                        .map(RuletaDesafio::commandName), builder))
                        .executes(ctx -> {
                            // An unknown id and a change that is not active both yield the same
                            // failure.
                            RuletaDesafio challenge = RuletaDesafio.fromId(StringArgumentType.getString(ctx, "reto"));
                            if (challenge == null || !RuletaEfectos.removePermanentChallenge(ctx.getSource().getServer(), challenge)) {
                                ctx.getSource().sendFailure(Component.translatable("commands.ruleta.permanent_change_not_active"));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.permanent_change_removed"), false);
                            return 1;
                        })))
                .then(literal("limpiar")
                    .executes(ctx -> {
                        // Clears all permanent changes; the result is the number removed, so 0
                        // means failure.
                        int removed = RuletaEfectos.clearPermanentChallenges(ctx.getSource().getServer());
                        if (removed == 0) {
                            ctx.getSource().sendFailure(Component.translatable("commands.ruleta.no_permanent_changes_to_remove"));
                            return 0;
                        }
                        ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.permanent_changes_cleared", removed), false);
                        return removed;
                    }))
            )
            .then(literal("intensidad")
                .executes(ctx -> {
                    // Read-only summary of the configured intensity values.
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.ruleta.intensity",
                            RuletaServerConfig.eventIntervalPercent(), RuletaServerConfig.damagePercent(),
                            RuletaServerConfig.mobLimit(), RuletaServerConfig.defaultDurationSeconds(),
                            RuletaServerConfig.maxDurationSeconds()), false);
                    return 1;
                }))
            .then(literal("muerte")
                .executes(ctx -> {
                    // With no sub-literal, the command only reports whether the death-spectator
                    // mode is on.
                    ctx.getSource().sendSuccess(() -> Component.translatable(RuletaServerConfig.deathSpectatorEnabled()
                            ? "commands.ruleta.death_spectator_enabled"
                            : "commands.ruleta.death_spectator_disabled"), false);
                    return 1;
                })
                .then(literal("activar")
                    .executes(ctx -> {
                        // Enabling is idempotent: when the mode is already on, the command
                        // succeeds without changing anything. An actual change is sent to admins
                        // as well (broadcast flag true).
                        if (RuletaServerConfig.deathSpectatorEnabled()) {
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.ruleta.death_spectator_already_enabled"), false);
                            return 1;
                        }
                        RuletaServerConfig.setDeathSpectatorEnabled(true);
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                                "commands.ruleta.death_spectator_turned_on",
                                RuletaServerConfig.deathSpectatorDurationMinutes()), true);
                        return 1;
                    }))
                .then(literal("desactivar")
                    .executes(ctx -> {
                        if (!RuletaServerConfig.deathSpectatorEnabled()) {
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.ruleta.death_spectator_already_disabled"), false);
                            return 1;
                        }
                        // Disabling also releases players currently held by the spectator penalty
                        // and reports how many were released.
                        RuletaServerConfig.setDeathSpectatorEnabled(false);
                        int released = RuletaEfectos.clearDeathSpectatorPenalties(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                                "commands.ruleta.death_spectator_turned_off", released), true);
                        return 1;
                    })))
            .then(argument("color", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(colorCommandSuggestions(), builder))
                .then(argument("desafio", StringArgumentType.greedyString())
                .suggests((ctx, builder) -> {
                    // Suggestions depend on the already-typed color. An unknown color gives no
                    // suggestions, and for yellow, mobs already unlocked are left out.
                    RuletaColor selectedColor = RuletaColor.fromInput(ctx.getArgument("color", String.class));
                    if (selectedColor == null) {
                        return builder.buildFuture();
                    }
                    return SharedSuggestionProvider.suggest(Arrays.stream(RuletaDesafio.values())
                            .filter(RuletaDesafio::isAvailable)
                            .filter(challenge -> challenge.color() == selectedColor)
                            .filter(challenge -> {
                                RuletaMob mob = RuletaMob.fromChallenge(challenge);
                                return selectedColor != RuletaColor.AMARILLA || mob == null
                                        || !RuletaMobs.isUnlocked(ctx.getSource().getServer(), mob);
                            })
                            .map(RuletaDesafio::commandName), builder);
                })
                .executes(ctx -> {
                String colorInput = StringArgumentType.getString(ctx, "color");
                RuletaColor color = RuletaColor.fromInput(colorInput);
                if (color == null) {
                    ctx.getSource().sendFailure(Component.translatable("commands.ruleta.invalid_color"));
                    return 0;
                }
                // Purple penalties need a target player, so they must go through the penalizacion
                // subcommand.
                if (color == RuletaColor.MORADA) {
                    ctx.getSource().sendFailure(Component.translatable("commands.ruleta.target_required"));
                    return 0;
                }

                String challenge = StringArgumentType.getString(ctx, "desafio").trim();
                int durationSeconds = RuletaEfectos.defaultDurationSeconds();
                boolean durationProvided = false;
                // A trailing number after a known challenge id is read as its duration.
                int finalSpace = challenge.lastIndexOf(' ');
                if (finalSpace > 0) {
                    String challengeBeforeDuration = challenge.substring(0, finalSpace).trim();
                    RuletaDesafio candidate = RuletaDesafio.fromId(challengeBeforeDuration);
                    if (candidate != null) {
                        try {
                            durationSeconds = Integer.parseInt(challenge.substring(finalSpace + 1));
                            durationProvided = true;
                            challenge = challengeBeforeDuration;
                        } catch (NumberFormatException exception) {
                            ctx.getSource().sendFailure(Component.translatable("commands.ruleta.duration_not_number"));
                            return 0;
                        }
                    }
                }

                // Only orange and yellow demand a known id. For other colors unknown text stays
                // free text with preset null, and activateChallenge then only broadcasts the text
                // without scheduling any effect.
                RuletaDesafio preset = RuletaDesafio.fromId(challenge);
                if (color == RuletaColor.NARANJA && preset == null) {
                    ctx.getSource().sendFailure(Component.translatable("commands.ruleta.invalid_orange_change"));
                    return 0;
                }
                if (color == RuletaColor.AMARILLA && preset == null) {
                    ctx.getSource().sendFailure(Component.translatable("commands.ruleta.yellow_requires_mob"));
                    return 0;
                }
                if (preset != null) {
                    if (preset.isTargetPenalty()) {
                        ctx.getSource().sendFailure(Component.translatable("commands.ruleta.target_required"));
                        return 0;
                    }
                    // A known id typed under the wrong color is rejected and the reply names its
                    // real color.
                    if (preset.color() != color) {
                        ctx.getSource().sendFailure(Component.translatable("commands.ruleta.challenge_wrong_color", preset.id(),
                                Component.translatable(preset.color().labelTranslationKey())));
                        return 0;
                    }
                    // A mob challenge can only be activated while its mob is still locked; a
                    // challenge that maps to no mob is rejected the same way.
                    if (preset.isPermanentMobUnlock()) {
                        RuletaMob mob = RuletaMob.fromChallenge(preset);
                        if (mob == null || RuletaMobs.isUnlocked(ctx.getSource().getServer(), mob)) {
                            ctx.getSource().sendFailure(Component.translatable("commands.ruleta.mob_already_introduced"));
                            return 0;
                        }
                    }
                    // Permanent, one-shot, height, daily-mission and first-death kinds take no
                    // duration, so an explicit duration is an error for them.
                    if ((preset.color() == RuletaColor.NARANJA || preset.isPermanentMobUnlock() || preset.isDailyMission()
                            || preset.isOneShotReward() || preset.isHeightChallenge() || preset.endsOnFirstDeath()) && durationProvided) {
                        ctx.getSource().sendFailure(Component.translatable("commands.ruleta.duration_not_supported"));
                        return 0;
                    }
                    // Timed challenges must stay within 1 to maxDurationSeconds. This also applies
                    // to the default duration when none was typed, and it rejects negative numbers
                    // that Integer.parseInt accepted.
                    if (preset.color() != RuletaColor.NARANJA && !preset.isPermanentMobUnlock()
                            && !preset.isDailyMission() && !preset.isOneShotReward()
                            && !preset.isHeightChallenge() && !preset.endsOnFirstDeath()
                            && (durationSeconds < 1 || durationSeconds > RuletaEfectos.maxDurationSeconds())) {
                        ctx.getSource().sendFailure(Component.translatable(
                                "commands.ruleta.invalid_duration", RuletaEfectos.maxDurationSeconds()));
                        return 0;
                    }
                    // Kinds without a timer are passed on with duration 0.
                    if (preset.color() == RuletaColor.NARANJA || preset.isPermanentMobUnlock()
                            || preset.isDailyMission() || preset.isOneShotReward()
                            || preset.isHeightChallenge() || preset.endsOnFirstDeath()) {
                        durationSeconds = 0;
                    }
                    // From here on the broadcast text is the preset's description, not the id the
                    // admin typed.
                    challenge = preset.notificationDescription();
                }
                // Limits only the final text; for free text this is the admin's input, for presets
                // their description.
                if (challenge.isEmpty() || challenge.length() > MAX_CHALLENGE_LENGTH) {
                    ctx.getSource().sendFailure(Component.translatable("commands.ruleta.challenge_length", MAX_CHALLENGE_LENGTH));
                    return 0;
                }
                activateChallenge(ctx.getSource().getServer(), color, challenge, preset, durationSeconds);
                return 1;
            })))));
        LOGGER.info("Initializing Ruleta Velkrissafio...");
    }

    /**
     * Handles a schedule request from the menu. A delay of 0 activates at once, and that immediate
     * draw may include new mob unlocks; any positive delay is queued as an event.
     */
    private static void handleRandomEventRequest(MinecraftServer server, ServerPlayer player, int delayMinutes, boolean repeat) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.no_permission_schedule"));
            return;
        }
        if (delayMinutes < 0 || delayMinutes > MAX_EVENT_DELAY_MINUTES) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.schedule_delay_range",
                    MAX_EVENT_DELAY_MINUTES));
            return;
        }
        if (delayMinutes == 0) {
            activateRandomChallenge(server, true);
        } else {
            // 60 seconds × 20 ticks per second, computed in long arithmetic. For example, 5
            // minutes gives 6000 ticks, and the maximum of 10080 minutes gives 12,096,000 ticks. A
            // repeating event reuses the same delay as its interval.
            long delayTicks = delayMinutes * 60L * 20L;
            long dueAtTick = server.getTickCount() + delayTicks;
            SCHEDULED_EVENTS.computeIfAbsent(server, ignored -> new ArrayList<>()).add(
                    new ScheduledRandomEvent(dueAtTick, delayTicks, repeat));
            // Saved immediately, so the new event is part of the saved data without waiting for
            // the periodic save.
            persistScheduledEvents(server);
            // Only repeating events change the automatic-schedule flag shown to admins.
            if (repeat) {
                broadcastAutoScheduleStatus(server);
            }
            player.sendSystemMessage(Component.translatable(repeat
                    ? "commands.ruleta.schedule_repeating" : "commands.ruleta.schedule_once", delayMinutes));
        }
    }

    /**
     * Cancels every repeating event for the server. One-shot events are kept, because removeIf
     * only matches those with the repeat flag set.
     */
    private static void stopAutomaticSchedules(MinecraftServer server, ServerPlayer player) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.no_permission_stop_schedule"));
            return;
        }
        List<ScheduledRandomEvent> events = SCHEDULED_EVENTS.get(server);
        // removeIf returns false when nothing matched; the status is then resent so a menu that
        // thought a schedule existed is corrected.
        if (events == null || !events.removeIf(ScheduledRandomEvent::repeat)) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.no_auto_schedule"));
            sendAutoScheduleStatus(player, server);
            return;
        }
        // Drops the emptied list so an absent key keeps meaning "nothing pending".
        if (events.isEmpty()) {
            SCHEDULED_EVENTS.remove(server);
        }
        persistScheduledEvents(server);
        broadcastAutoScheduleStatus(server);
        player.sendSystemMessage(Component.translatable("commands.ruleta.auto_schedule_stopped"));
    }

    /**
     * True when at least one pending event for the server repeats.
     */
    private static boolean hasAutomaticSchedule(MinecraftServer server) {
        List<ScheduledRandomEvent> events = SCHEDULED_EVENTS.get(server);
        return events != null && events.stream().anyMatch(ScheduledRandomEvent::repeat);
    }

    /**
     * Sends the schedule flag to one player, only if that player is an admin and the client
     * supports the payload.
     */
    private static void sendAutoScheduleStatus(ServerPlayer player, MinecraftServer server) {
        if (player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                && ServerPlayNetworking.canSend(player, RuletaAutoScheduleStatusPayload.TYPE)) {
            ServerPlayNetworking.send(player, new RuletaAutoScheduleStatusPayload(hasAutomaticSchedule(server)));
        }
    }

    /**
     * Builds the payload once and sends it to every online admin whose client supports it.
     */
    private static void broadcastAutoScheduleStatus(MinecraftServer server) {
        RuletaAutoScheduleStatusPayload payload = new RuletaAutoScheduleStatusPayload(hasAutomaticSchedule(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                    && ServerPlayNetworking.canSend(player, RuletaAutoScheduleStatusPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * End-of-tick handler. It loads saved state on the first call, saves periodically and fires
     * due events.
     */
    private static void processScheduledEvents(MinecraftServer server) {
        ensureScheduledEventsLoaded(server);
        List<ScheduledRandomEvent> events = SCHEDULED_EVENTS.get(server);
        // Every 20th call (about once per second at 20 ticks per second), the remaining ticks are
        // written back so the saved values stay close to the live ones. This runs before the null
        // check, so draw history is saved even when no event is pending.
        if (++scheduleSaveTicks >= 20) {
            scheduleSaveTicks = 0;
            persistScheduledEvents(server);
        }
        if (events == null) {
            return;
        }
        Iterator<ScheduledRandomEvent> iterator = events.iterator();
        boolean scheduleChanged = false;
        while (iterator.hasNext()) {
            ScheduledRandomEvent event = iterator.next();
            // An event is due once the tick count reaches its due tick. Each due event triggers
            // its own random draw, so several events due in the same tick give several
            // activations.
            if (server.getTickCount() >= event.dueAtTick()) {
                // Scheduled draws pass false, so they never unlock new mobs.
                activateRandomChallenge(server, false);
                scheduleChanged = true;
                if (event.repeat()) {
                    // The next run is counted from the current tick rather than from the old due
                    // tick, so an event that fired late does not fire again to catch up.
                    event.reschedule(server.getTickCount() + event.intervalTicks());
                } else {
                    // Removing through the iterator is the way to drop an entry while this loop
                    // walks the list.
                    iterator.remove();
                }
            }
        }
        if (events.isEmpty()) {
            SCHEDULED_EVENTS.remove(server);
        }
        // activateRandomChallenge already saved a snapshot in which the firing event had 0
        // remaining ticks. Saving again here records the rescheduled due ticks and the removed
        // one-shots.
        if (scheduleChanged) {
            persistScheduledEvents(server);
        }
    }

    /**
     * Runs once per server, on its first end-of-tick callback. It fetches or creates the overworld
     * saved data and rebuilds the in-memory schedule and history from it.
     */
    private static void ensureScheduledEventsLoaded(MinecraftServer server) {
        if (LOADED_SCHEDULES.contains(server)) {
            return;
        }
        SavedDataStorage storage = server.overworld().getDataStorage();
        scheduledEventsData = storage.computeIfAbsent(SCHEDULED_EVENTS_DATA_TYPE);
        long currentTick = server.getTickCount();
        // Remaining ticks become absolute due ticks on the current tick count: 1200 remaining at
        // tick 50 gives a due tick of 1250. Negative remainders clamp to 0 (due now), and
        // intervals clamp to at least 1 tick.
        List<ScheduledRandomEvent> events = scheduledEventsData.events().stream()
                .map(record -> new ScheduledRandomEvent(currentTick + Math.max(0L, record.remainingTicks()),
                        Math.max(1L, record.intervalTicks()), record.repeat()))
                .toList();
        // No map entry is created for an empty schedule, in keeping with "absent key means nothing
        // pending".
        if (!events.isEmpty()) {
            SCHEDULED_EVENTS.put(server, new ArrayList<>(events));
        }
        // Ids that no longer resolve, and cyan challenges, are dropped from the restored history.
        Set<RuletaDesafio> history = EnumSet.noneOf(RuletaDesafio.class);
        for (String id : scheduledEventsData.randomHistory()) {
            RuletaDesafio challenge = RuletaDesafio.fromId(id);
            if (challenge != null && challenge.color() != RuletaColor.CIAN) {
                history.add(challenge);
            }
        }
        RANDOM_CHALLENGE_HISTORY.put(server, history);
        // The server is marked loaded only after the maps are filled, which is what allows
        // persistScheduledEvents to write from now on.
        LOADED_SCHEDULES.add(server);
        scheduleSaveTicks = 0;
    }

    /**
     * Writes the live schedule and history into the saved data and asks the overworld storage to
     * schedule a save; it does nothing before the load or after shutdown cleanup.
     */
    private static void persistScheduledEvents(MinecraftServer server) {
        if (!LOADED_SCHEDULES.contains(server) || scheduledEventsData == null) {
            return;
        }
        long currentTick = server.getTickCount();
        // Due ticks are turned back into remaining ticks, clamped at 0 for events that are
        // overdue: a due tick of 1250 at tick 1000 is stored as 250.
        List<ScheduledEventRecord> events = SCHEDULED_EVENTS.getOrDefault(server, List.of()).stream()
                .map(event -> new ScheduledEventRecord(
                        Math.max(0L, event.dueAtTick() - currentTick), event.intervalTicks(), event.repeat()))
                .toList();
        List<String> history = RANDOM_CHALLENGE_HISTORY.getOrDefault(server, Set.of()).stream()
                .map(RuletaDesafio::id)
                .toList();
        // update replaces both stored lists, and setDirty marks the data as changed so that the
        // scheduled save writes it.
        scheduledEventsData.update(events, history);
        scheduledEventsData.setDirty();
        server.overworld().getDataStorage().scheduleSave();
    }

    /**
     * Draws one random challenge and activates it. includeNewMobs decides whether locked-mob
     * unlocks may be drawn.
     */
    private static void activateRandomChallenge(MinecraftServer server, boolean includeNewMobs) {
        List<RuletaDesafio> activePermanentChallenges = RuletaEfectos.permanentChallenges(server);
        // Eligible challenges are available ones that are not purple or cyan and are not target
        // penalties. Mob unlocks are allowed only when includeNewMobs is true and the mob is still
        // locked, and orange changes only when they are not already active.
        List<RuletaDesafio> eligibleChallenges = Arrays.stream(RuletaDesafio.values())
                .filter(RuletaDesafio::isAvailable)
                .filter(challenge -> challenge.color() != RuletaColor.MORADA)
                .filter(challenge -> challenge.color() != RuletaColor.CIAN)
                .filter(challenge -> !challenge.isTargetPenalty())
                .filter(challenge -> includeNewMobs || !challenge.isPermanentMobUnlock())
                .filter(challenge -> !challenge.isPermanentMobUnlock()
                        || RuletaMob.fromChallenge(challenge) == null
                        || !RuletaMobs.isUnlocked(server, RuletaMob.fromChallenge(challenge)))
                .filter(challenge -> challenge.color() != RuletaColor.NARANJA
                        || !activePermanentChallenges.contains(challenge))
                .toList();
        // Draws without replacement: challenges already drawn this cycle are skipped. Once every
        // eligible one has been drawn, the history is cleared and all eligible challenges are
        // available again.
        Set<RuletaDesafio> drawnChallenges = RANDOM_CHALLENGE_HISTORY.computeIfAbsent(server,
                ignored -> EnumSet.noneOf(RuletaDesafio.class));
        List<RuletaDesafio> availableChallenges = eligibleChallenges.stream()
                .filter(challenge -> !drawnChallenges.contains(challenge))
                .toList();
        if (availableChallenges.isEmpty()) {
            drawnChallenges.clear();
            availableChallenges = eligibleChallenges;
        }
        // Weighted draw among the challenges not yet drawn in this cycle.
        double totalWeight = availableChallenges.stream()
                .mapToDouble(RuletaDesafio::randomWeight)
                .sum();
        // nextDouble(totalWeight) returns a value in [0, totalWeight). Subtracting weights in
        // order finds the bucket it falls into. With weights 1 and 3 and a selection of 2.5, the
        // running value goes 1.5, then −1.5, so the second challenge is picked.
        double selection = ThreadLocalRandom.current().nextDouble(totalWeight);
        // The last challenge is the default, for when rounding keeps the running value from
        // dropping below zero.
        RuletaDesafio challenge = availableChallenges.get(availableChallenges.size() - 1);
        for (RuletaDesafio candidate : availableChallenges) {
            selection -= candidate.randomWeight();
            if (selection < 0.0D) {
                challenge = candidate;
                break;
            }
        }
        // The draw is recorded and saved before activation, so the history holds it whatever
        // activation does.
        drawnChallenges.add(challenge);
        persistScheduledEvents(server);
        // Kinds without a timer get 0; timed ones get the configured default duration.
        int durationSeconds = (challenge.color() == RuletaColor.NARANJA
                || challenge.isPermanentMobUnlock() || challenge.isOneShotReward()
                || challenge.isHeightChallenge() || challenge.endsOnFirstDeath())
                ? 0 : RuletaEfectos.defaultDurationSeconds();
        activateChallenge(server, challenge.color(), challenge.notificationDescription(), challenge, durationSeconds);
    }

    /**
     * Activation request from the client menu. Every field arrives from the client, so each is
     * checked again on the server, starting with admin permission and the match between challenge
     * and color.
     */
    private static void activateFromMenu(MinecraftServer server, ServerPlayer player, RuletaActivationPayload payload) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.no_permission_activate"));
            return;
        }
        RuletaColor color = RuletaColor.fromInput(payload.color());
        RuletaDesafio challenge = RuletaDesafio.fromId(payload.challengeId());
        if (color == null || challenge == null || challenge.color() != color) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_selection"));
            return;
        }
        int durationSeconds = payload.durationSeconds();
        // A daily mission takes no duration. It is swapped in first; activateChallenge replaces
        // the mission again only when the current mission differs.
        if (challenge.isDailyMission()) {
            if (durationSeconds != 0) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.duration_not_supported"));
                return;
            }
            if (!RuletaMisionDiaria.replaceMission(server, challenge)) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_selection"));
                return;
            }
            activateChallenge(server, color, challenge.notificationDescription(), challenge, 0);
            return;
        }
        // Target penalties need an online player given by UUID and a duration from 1 to the
        // configured maximum. UUID.fromString throws IllegalArgumentException on malformed text,
        // which the catch turns into "invalid selection".
        if (challenge.isTargetPenalty()) {
            try {
                ServerPlayer target = server.getPlayerList().getPlayer(UUID.fromString(payload.targetUuid()));
                if (target == null || durationSeconds < 1 || durationSeconds > RuletaServerConfig.maxDurationSeconds()) {
                    player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_selection"));
                    return;
                }
                if (!RuletaPenalizaciones.schedule(target, challenge, durationSeconds)) {
                    player.sendSystemMessage(Component.translatable("commands.ruleta.penalty_failed"));
                    return;
                }
                broadcastRouletteAnimation(server, RuletaColor.MORADA, challenge.notificationDescription(),
                        target.getName().getString());
            } catch (IllegalArgumentException exception) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_selection"));
            }
            return;
        }
        // Past this point the challenge is not a target penalty, so a purple color or a non-empty
        // target UUID means the request is malformed.
        if (color == RuletaColor.MORADA || !payload.targetUuid().isEmpty()) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_selection"));
            return;
        }
        // Each non-timed kind requires duration 0 and has its own extra checks: an orange change
        // must not already be active, and a mob must still be locked. Only the final branch, timed
        // challenges, requires 1 to maxDurationSeconds.
        if (color == RuletaColor.NARANJA) {
            if (durationSeconds != 0) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.orange_permanent"));
                return;
            }
            if (RuletaEfectos.permanentChallenges(server).contains(challenge)) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.change_already_active"));
                return;
            }
        } else if (challenge.isPermanentMobUnlock()) {
            RuletaMob mob = RuletaMob.fromChallenge(challenge);
            if (durationSeconds != 0 || mob == null || RuletaMobs.isUnlocked(server, mob)) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.mob_already_introduced"));
                return;
            }
        } else if (challenge.isOneShotReward()) {
            if (durationSeconds != 0) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.reward_no_duration"));
                return;
            }
        } else if (challenge.isHeightChallenge() || challenge.endsOnFirstDeath()) {
            if (durationSeconds != 0) {
                player.sendSystemMessage(Component.translatable("commands.ruleta.duration_not_supported"));
                return;
            }
        } else if (durationSeconds < 1 || durationSeconds > RuletaEfectos.maxDurationSeconds()) {
            player.sendSystemMessage(Component.translatable("commands.ruleta.invalid_duration", RuletaEfectos.maxDurationSeconds()));
            return;
        }
        activateChallenge(server, color, challenge.notificationDescription(), challenge, durationSeconds);
    }

    /**
     * Command path for penalties. The lower bound on duration comes from the argument type or the
     * default, so only the configured maximum is checked here.
     */
    private static int activatePlayerPenalty(CommandSourceStack source, ServerPlayer target, String challengeId, int durationSeconds) {
        RuletaDesafio challenge = RuletaDesafio.fromId(challengeId);
        if (challenge == null || !challenge.isTargetPenalty()) {
            source.sendFailure(Component.translatable("commands.ruleta.invalid_penalty"));
            return 0;
        }
        if (durationSeconds > RuletaServerConfig.maxDurationSeconds()) {
            source.sendFailure(Component.translatable(
                    "commands.ruleta.invalid_duration", RuletaServerConfig.maxDurationSeconds()));
            return 0;
        }
        // When RuletaPenalizaciones.schedule refuses, nothing is broadcast. On success the purple
        // animation names the target player.
        if (!RuletaPenalizaciones.schedule(target, challenge, durationSeconds)) {
            source.sendFailure(Component.translatable("commands.ruleta.penalty_failed"));
            return 0;
        }
        broadcastRouletteAnimation(source.getServer(), RuletaColor.MORADA, challenge.notificationDescription(),
                target.getName().getString());
        return 1;
    }

    /**
     * Suggestion list for the color argument: the label and alias of each color plus extra
     * spellings for some of them. This only drives tab completion; whether a word is accepted is
     * decided by RuletaColor.fromInput.
     */
    private static List<String> colorCommandSuggestions() {
        List<String> suggestions = new ArrayList<>();
        for (RuletaColor color : RuletaColor.values()) {
            suggestions.add(color.label());
            suggestions.add(color.commandAlias());
            switch (color) {
                case ROJA -> suggestions.add("rojo");
                case AMARILLA -> suggestions.add("amarillo");
                case CIAN -> {
                    suggestions.add("azul");
                    suggestions.add("blue");
                }
                case MORADA -> {
                    suggestions.add("morado");
                    suggestions.add("penalizacion");
                    suggestions.add("penalización");
                    suggestions.add("penalty");
                }
                default -> {
                }
            }
        }
        return suggestions;
    }

    /**
     * Picks uniformly among locked mobs, not by randomWeight, and does not record the pick in the
     * random-draw history. When every mob is unlocked the command fails with result 0.
     */
    private static int activateRandomMobCommand(CommandSourceStack source) {
        List<RuletaMob> availableMobs = Arrays.stream(RuletaMob.values())
                .filter(mob -> !RuletaMobs.isUnlocked(source.getServer(), mob))
                .toList();
        if (availableMobs.isEmpty()) {
            source.sendFailure(Component.translatable("commands.ruleta.no_new_mobs_available"));
            return 0;
        }
        RuletaDesafio challenge = availableMobs.get(ThreadLocalRandom.current().nextInt(availableMobs.size())).challenge();
        activateChallenge(source.getServer(), RuletaColor.AMARILLA, challenge.notificationDescription(), challenge, 0);
        return 1;
    }

    /**
     * The id must resolve to a challenge that maps to a mob, and that mob must still be locked.
     */
    private static int activateNamedMobCommand(CommandSourceStack source, String mobId) {
        RuletaDesafio challenge = RuletaDesafio.fromId(mobId);
        RuletaMob mob = challenge == null ? null : RuletaMob.fromChallenge(challenge);
        if (mob == null) {
            source.sendFailure(Component.translatable("commands.ruleta.yellow_requires_mob"));
            return 0;
        }
        if (RuletaMobs.isUnlocked(source.getServer(), mob)) {
            source.sendFailure(Component.translatable("commands.ruleta.mob_already_introduced"));
            return 0;
        }
        activateChallenge(source.getServer(), RuletaColor.AMARILLA, challenge.notificationDescription(), challenge, 0);
        return 1;
    }

    /**
     * Shared activation step. Mob unlocks and daily missions are handled by their own subsystems
     * and skip RuletaEfectos. Any other preset is scheduled with the given duration. A null
     * preset, meaning free text, only broadcasts the text.
     */
    private static void activateChallenge(MinecraftServer server, RuletaColor color, String description,
            RuletaDesafio preset, int durationSeconds) {
        if (preset != null && preset.isPermanentMobUnlock()) {
            // When the unlock reports failure, nothing is broadcast.
            if (!RuletaMobs.unlock(server, preset)) {
                return;
            }
            broadcastRouletteAnimation(server, color, description, "");
            return;
        }
        if (preset != null && preset.isDailyMission()) {
            // The mission is replaced only when it differs from the current one, and a failed
            // replacement suppresses the broadcast.
            if (preset != RuletaMisionDiaria.currentMission()
                    && !RuletaMisionDiaria.replaceMission(server, preset)) {
                return;
            }
            broadcastRouletteAnimation(server, color, description, "");
            return;
        }
        if (preset != null) {
            RuletaEfectos.schedule(server, preset, durationSeconds);
        }
        broadcastRouletteAnimation(server, color, description, "");
    }

    /**
     * Sends the animation to every client that supports the payload. The color is sent by its enum
     * constant name, and targetName is empty except for penalties.
     */
    private static void broadcastRouletteAnimation(MinecraftServer server, RuletaColor color, String description, String targetName) {
        RuletaPayload payload = new RuletaPayload(color.name(), description, targetName);
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(onlinePlayer, RuletaPayload.TYPE)) {
                ServerPlayNetworking.send(onlinePlayer, payload);
            }
        }
    }

    /**
     * Live form of a pending event: the due tick is an absolute server tick and is the only
     * mutable field, updated by reschedule when a repeating event fires.
     */
    private static final class ScheduledRandomEvent {
        private final long intervalTicks;
        private final boolean repeat;
        private long dueAtTick;

        private ScheduledRandomEvent(long dueAtTick, long intervalTicks, boolean repeat) {
            this.dueAtTick = dueAtTick;
            this.intervalTicks = intervalTicks;
            this.repeat = repeat;
        }

        private long dueAtTick() {
            return dueAtTick;
        }

        private long intervalTicks() {
            return intervalTicks;
        }

        private boolean repeat() {
            return repeat;
        }

        private void reschedule(long nextDueAtTick) {
            this.dueAtTick = nextDueAtTick;
        }
    }

    /**
     * Serialized counterpart of ScheduledRandomEvent, holding remaining ticks instead of an
     * absolute due tick.
     */
    private record ScheduledEventRecord(long remainingTicks, long intervalTicks, boolean repeat) {
    }

    /**
     * Saved-data holder. It copies incoming lists into its own ArrayLists and returns immutable
     * copies from its accessors, so callers cannot change the stored lists.
     */
    private static final class ScheduledEventsData extends SavedData {
        private List<ScheduledEventRecord> events;
        private List<String> randomHistory;

        /**
         * Used by SavedDataType when no saved data exists yet: an empty schedule and an empty
         * history.
         */
        private ScheduledEventsData() {
            this(List.of(), List.of());
        }

        private ScheduledEventsData(List<ScheduledEventRecord> events, List<String> randomHistory) {
            this.events = new ArrayList<>(events);
            this.randomHistory = new ArrayList<>(randomHistory);
        }

        private List<ScheduledEventRecord> events() {
            return List.copyOf(events);
        }

        private List<String> randomHistory() {
            return List.copyOf(randomHistory);
        }

        private void update(List<ScheduledEventRecord> events, List<String> randomHistory) {
            this.events = new ArrayList<>(events);
            this.randomHistory = new ArrayList<>(randomHistory);
        }
    }

}
