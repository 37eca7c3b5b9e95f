/*
 * Server-to-client status of the daily mission for one player: mission id, current progress, goal,
 * expiry in epoch milliseconds, and whether the player has finished.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaMisionDiariaPayload(
        String missionId,
        int progress,
        int goal,
        long expiresAtMillis,
        boolean completed
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RuletaMisionDiariaPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "daily_mission"));
    /**
     * Fields are written and read in this order, which must match the record's constructor. The
     * mission id is capped at 64 characters. The numbers use variable-length encoding, so small
     * values take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaMisionDiariaPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            RuletaMisionDiariaPayload::missionId,
            ByteBufCodecs.VAR_INT,
            RuletaMisionDiariaPayload::progress,
            ByteBufCodecs.VAR_INT,
            RuletaMisionDiariaPayload::goal,
            ByteBufCodecs.VAR_LONG,
            RuletaMisionDiariaPayload::expiresAtMillis,
            ByteBufCodecs.BOOL,
            RuletaMisionDiariaPayload::completed,
            RuletaMisionDiariaPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
