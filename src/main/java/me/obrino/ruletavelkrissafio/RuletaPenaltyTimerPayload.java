/*
 * Tells a client which penalty is active and how many seconds remain out of its total. The server
 * sends an empty id with zeros to clear the display, and the fields travel as id, remaining and
 * total.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaPenaltyTimerPayload(String challengeId, int remainingSeconds, int totalSeconds)
    implements CustomPacketPayload {
    public static final Type<RuletaPenaltyTimerPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "penalty_timer")
    );

    /**
     * Both second counts are var-ints, so small values take a single byte. The id is capped at 32
     * characters and longer ones fail to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaPenaltyTimerPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), RuletaPenaltyTimerPayload::challengeId,
            ByteBufCodecs.VAR_INT, RuletaPenaltyTimerPayload::remainingSeconds,
            ByteBufCodecs.VAR_INT, RuletaPenaltyTimerPayload::totalSeconds,
            RuletaPenaltyTimerPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
