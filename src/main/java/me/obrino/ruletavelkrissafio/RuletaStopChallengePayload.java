/*
 * Declares a network payload on the stop_challenge channel that carries a single challenge id
 * string, encoded as UTF-8 and decoded back into the record.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaStopChallengePayload(String challengeId) implements CustomPacketPayload {
    public static final Type<RuletaStopChallengePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "stop_challenge"));

    /**
     * The string codec is capped at 64 characters, so encoding or decoding a longer id fails
     * instead of being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaStopChallengePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            RuletaStopChallengePayload::challengeId,
            RuletaStopChallengePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
