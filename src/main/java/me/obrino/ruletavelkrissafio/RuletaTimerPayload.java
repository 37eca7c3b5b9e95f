/*
 * Declares a network payload on the ruleta_timer channel that carries a challenge id with
 * remaining and total seconds, encoded field by field.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaTimerPayload(String challengeId, int remainingSeconds, int totalSeconds) implements CustomPacketPayload {
    public static final Type<RuletaTimerPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ruleta_timer"));

    /**
     * The composite writes and reads the fields in the listed order, so both sides must keep this
     * order. The id is capped at 32 characters. Var-ints spend fewer bytes on small counts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaTimerPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32),
            RuletaTimerPayload::challengeId,
            ByteBufCodecs.VAR_INT,
            RuletaTimerPayload::remainingSeconds,
            ByteBufCodecs.VAR_INT,
            RuletaTimerPayload::totalSeconds,
            RuletaTimerPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
