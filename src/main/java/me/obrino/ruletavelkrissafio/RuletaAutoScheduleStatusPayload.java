/*
 * Network payload that carries one flag saying whether automatic scheduling is on.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaAutoScheduleStatusPayload(boolean active) implements CustomPacketPayload {
    public static final Type<RuletaAutoScheduleStatusPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "auto_schedule_status")
    );

    /**
     * The single boolean is the whole body of the packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaAutoScheduleStatusPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            RuletaAutoScheduleStatusPayload::active,
            RuletaAutoScheduleStatusPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
