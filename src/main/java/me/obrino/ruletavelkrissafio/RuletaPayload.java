/*
 * Carries one roulette result over the network as three strings, a color, a challenge text and a
 * target name, encoded in that fixed order.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaPayload(
	String color,
	String challenge,
	String targetName
) implements CustomPacketPayload {

	public static final Type<RuletaPayload> TYPE =
		new Type<>(
			Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ruleta_packet")
		);

    /**
     * Field order here is the wire order. The caps of 16, 2048 and 64 characters make encoding or
     * decoding fail for longer strings, so sender and receiver must keep to them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaPayload> CODEC =
    StreamCodec.composite(
        ByteBufCodecs.stringUtf8(16), RuletaPayload::color,

        ByteBufCodecs.stringUtf8(2048), RuletaPayload::challenge,

        ByteBufCodecs.stringUtf8(64), RuletaPayload::targetName,

        RuletaPayload::new
    );

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
