// Stand-in for Fabric API's ServerPlayNetworking: payloads to and from players, each one encoded with its
// registered StreamCodec and decoded on the other end.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new HashMap<>();
    /** Stand-in: where decoded clientbound payloads go next (the client's receivers); null: nowhere. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> clientDelivery;

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler for " + type.id() + ": payload type is not registered serverbound");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Fabric asks whether the client declared a receiver for the id; this checks only the flag
        // and the clientbound registration.
        return player.moddedClient && PayloadTypeRegistry.clientboundPlay().isRegistered(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.clientboundPlay().roundTrip(payload);
        Host.print("[packet -> " + player.getName().getString() + "] " + decoded);
        SENT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(decoded);
        if (clientDelivery != null && player.moddedClient) {
            clientDelivery.accept(player, decoded);
        }
    }

    /** Stand-in: forgets the payloads recorded so far. */
    public static void clearSent() {
        SENT.clear();
    }

    /** Stand-in: a payload arriving from the player's client: encoded and decoded with the serverbound
     *  codec, then handed to its receiver. Returns false when no receiver is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(ServerPlayer player, T payload) {
        T decoded = PayloadTypeRegistry.serverboundPlay().roundTrip(payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        Host.print("[packet <- " + player.getName().getString() + "] " + decoded);
        if (handler == null) {
            return false;
        }
        MinecraftServer server = ((ServerLevel) player.level()).getServer();
        handler.receive(decoded, new ContextImpl(server, player, sender(player)));
        return true;
    }

    /** Stand-in: a PacketSender that sends to the player. */
    public static PacketSender sender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also offers responseSender(); this one does not expose it.
     */
    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    private record ContextImpl(MinecraftServer server, ServerPlayer player, PacketSender responseSender) implements Context {
    }
}
