// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers, and sending to the
// server (encoded and decoded with the serverbound StreamCodec by ServerPlayNetworking.receive).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler for " + type.id() + ": payload type is not registered clientbound");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while connected to a server that takes this payload type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Fabric also checks that the server announced this type; here any connection passes.
        return Minecraft.getInstance().getConnection() != null && PayloadTypeRegistry.serverboundPlay().isRegistered(type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null || connection.serverPlayer() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.receive(connection.serverPlayer(), payload);
    }

    /** Stand-in: a decoded clientbound payload arrives; its receiver runs as on the network thread (the
     *  mod's receivers hand their work to client.execute). Returns false when no receiver is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean deliver(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler == null) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, new ContextImpl(client, client.player, ClientPlayNetworking::send));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also offers responseSender(); this one does not.
     */
    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }

    private record ContextImpl(Minecraft client, LocalPlayer player, PacketSender responseSender) implements Context {
    }
}
