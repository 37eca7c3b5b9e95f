/*
 * Carries one player action in the ritual as a step number and a key code, under the id
 * ruleta_velkrissafio:ritual_action.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Tecla pulsada por el jugador en un paso del ritual. */
public record RuletaRitualActionPayload(int step, int key)
        implements CustomPacketPayload {
    public static final Type<RuletaRitualActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "ruleta_velkrissafio", "ritual_action"));
    /**
     * Both ints are written as VarInts in the order listed, and the constructor receives them in
     * that order. Swapping the two lines would silently exchange step and key on the other end.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRitualActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RuletaRitualActionPayload::step,
            ByteBufCodecs.VAR_INT, RuletaRitualActionPayload::key,
            RuletaRitualActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
