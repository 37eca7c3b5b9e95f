/*
 * Carries three server settings as integers under the id ruleta_velkrissafio:server_config. Their
 * names match the RuletaServerConfig getters for default duration, maximum duration and
 * death-spectator minutes.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaServerConfigPayload(
        int defaultDurationSeconds,
        int maxDurationSeconds,
        int deathSpectatorDurationMinutes) implements CustomPacketPayload {
    public static final Type<RuletaServerConfigPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "ruleta_velkrissafio", "server_config"));
    /**
     * Fields are written as VarInts in the listed order, which the constructor mirrors. At the
     * config's upper limits, 3600 seconds and 1440 minutes each take two bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaServerConfigPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RuletaServerConfigPayload::defaultDurationSeconds,
            ByteBufCodecs.VAR_INT, RuletaServerConfigPayload::maxDurationSeconds,
            ByteBufCodecs.VAR_INT, RuletaServerConfigPayload::deathSpectatorDurationMinutes,
            RuletaServerConfigPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
