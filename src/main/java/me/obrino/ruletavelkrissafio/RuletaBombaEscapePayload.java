/*
 * Network payload with no fields that only signals an escape from a flying bomb.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaBombaEscapePayload() implements CustomPacketPayload {
    public static final Type<RuletaBombaEscapePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "flying_bomb_escape")
    );

    /**
     * Encodes no bytes; decoding yields this single shared instance, so the packet type alone
     * carries the message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaBombaEscapePayload> CODEC =
            StreamCodec.unit(new RuletaBombaEscapePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
