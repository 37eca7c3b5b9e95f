/*
 * Network payload that carries a roulette activation, with a color, challenge id, duration in
 * seconds and a target UUID as text.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaActivationPayload(String color, String challengeId, int durationSeconds, String targetUuid)
        implements CustomPacketPayload {
    public static final Type<RuletaActivationPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "activate_ruleta")
    );

    /**
     * Fields are written in the listed order, so both ends must share this codec. The strings are
     * capped at 16, 32 and 36 characters, and 36 fits a UUID in its standard hyphenated text form.
     * The duration is a VarInt, so small values take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaActivationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(16),
            RuletaActivationPayload::color,
            ByteBufCodecs.stringUtf8(32),
            RuletaActivationPayload::challengeId,
            ByteBufCodecs.VAR_INT,
            RuletaActivationPayload::durationSeconds,
            ByteBufCodecs.stringUtf8(36),
            RuletaActivationPayload::targetUuid,
            RuletaActivationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
