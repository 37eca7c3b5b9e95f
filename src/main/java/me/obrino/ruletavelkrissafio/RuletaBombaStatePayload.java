/*
 * Network payload that carries the flying-bomb state: whether it is active, taps made, taps
 * required and remaining ticks.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaBombaStatePayload(boolean active, int taps, int requiredTaps, int remainingTicks)
        implements CustomPacketPayload {
    public static final Type<RuletaBombaStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "flying_bomb_state")
    );

    /**
     * Written in field order: one boolean, then three VarInts. Sender and receiver must agree on
     * this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaBombaStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            RuletaBombaStatePayload::active,
            ByteBufCodecs.VAR_INT,
            RuletaBombaStatePayload::taps,
            ByteBufCodecs.VAR_INT,
            RuletaBombaStatePayload::requiredTaps,
            ByteBufCodecs.VAR_INT,
            RuletaBombaStatePayload::remainingTicks,
            RuletaBombaStatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
