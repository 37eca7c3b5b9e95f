/*
 * Names the player chosen for a ritual by sending that player's UUID as text, under the id
 * ruleta_velkrissafio:ritual_start.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Request to start a ritual with a selected player. */
public record RuletaRitualStartPayload(String targetUuid) implements CustomPacketPayload {
    public static final Type<RuletaRitualStartPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "ruleta_velkrissafio", "ritual_start"));
    /**
     * The UUID travels as a plain UTF-8 string and is not parsed or validated here. Whoever
     * handles the payload has to turn it into a UUID and cope with malformed text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRitualStartPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RuletaRitualStartPayload::targetUuid,
            RuletaRitualStartPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
