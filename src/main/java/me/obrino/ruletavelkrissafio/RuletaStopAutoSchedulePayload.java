/*
 * Declares a network payload with no fields on the stop_auto_schedule channel, so receiving it is
 * the whole message.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaStopAutoSchedulePayload() implements CustomPacketPayload {
    public static final Type<RuletaStopAutoSchedulePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "stop_auto_schedule"));

    /**
     * A unit codec writes no bytes, and each decode returns this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaStopAutoSchedulePayload> CODEC =
            StreamCodec.unit(new RuletaStopAutoSchedulePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
