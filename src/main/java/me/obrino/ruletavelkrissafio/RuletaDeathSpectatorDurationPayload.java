/*
 * Network payload that carries, as one VarInt, the number of minutes a dead player stays in
 * spectator mode.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaDeathSpectatorDurationPayload(int minutes) implements CustomPacketPayload {
    public static final Type<RuletaDeathSpectatorDurationPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_spectator_duration")
    );

    /**
     * The minutes are written as a single VarInt; negative values still encode but take the full
     * five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaDeathSpectatorDurationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            RuletaDeathSpectatorDurationPayload::minutes,
            RuletaDeathSpectatorDurationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
