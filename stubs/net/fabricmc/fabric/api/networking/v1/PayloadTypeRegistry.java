// Stand-in for Fabric API's PayloadTypeRegistry: the StreamCodec of each play payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * This is a final class here, whereas in Fabric API PayloadTypeRegistry is an interface;
 * isRegistered, codec and roundTrip exist only in this stub.
 */
public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    /**
     * Returns nothing in this stub, while Fabric API's register returns the type paired with its
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered (" + direction + ")");
        }
    }

    /** Stand-in: whether a codec is registered for the id. */
    public boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }

    /** Stand-in: the codec registered for the id, or null. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<? super B, T> codec(CustomPacketPayload.Type<T> type) {
        return (StreamCodec<? super B, T>) codecs.get(type.id());
    }

    /** Stand-in: encodes the payload into a fresh buffer with its registered codec and decodes it back,
     *  as the two ends of a connection would. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T roundTrip(T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super B, T> codec = codec(type);
        if (codec == null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is not registered (" + direction + ")");
        }
        ByteBuf raw = Unpooled.buffer();
        B buf = (B) new RegistryFriendlyByteBuf(raw);
        try {
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (raw.readableBytes() > 0) {
                throw new IllegalStateException("Packet " + type.id() + " left " + raw.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            raw.release();
        }
    }
}
