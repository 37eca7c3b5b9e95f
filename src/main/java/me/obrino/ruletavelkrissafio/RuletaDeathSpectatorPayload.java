/*
 * Network payload that carries the death spectator state: whether it is active and how many
 * seconds remain.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaDeathSpectatorPayload(boolean active, int remainingSeconds) implements CustomPacketPayload {
    public static final Type<RuletaDeathSpectatorPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_spectator")
    );

    /**
     * Written as a boolean followed by a VarInt; both ends must keep this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaDeathSpectatorPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            RuletaDeathSpectatorPayload::active,
            ByteBufCodecs.VAR_INT,
            RuletaDeathSpectatorPayload::remainingSeconds,
            RuletaDeathSpectatorPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
