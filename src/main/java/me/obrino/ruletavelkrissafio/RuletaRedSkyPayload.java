/*
 * Defines a network payload that carries one boolean, active, under the custom payload type id
 * ruleta_velkrissafio:red_sky.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaRedSkyPayload(boolean active) implements CustomPacketPayload {
    public static final Type<RuletaRedSkyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "red_sky"));
    /**
     * The codec writes and reads only the active flag as a single boolean, so both ends must use
     * this same codec for the payload to decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRedSkyPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, RuletaRedSkyPayload::active, RuletaRedSkyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
