/*
 * An empty custom payload on the open_ruleta_menu channel. It carries no fields, so the unit codec
 * writes nothing and decodes to a new empty instance.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaMenuPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RuletaMenuPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "open_ruleta_menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaMenuPayload> CODEC =
            StreamCodec.unit(new RuletaMenuPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
