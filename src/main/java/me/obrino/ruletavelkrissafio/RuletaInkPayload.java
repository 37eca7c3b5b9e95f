/*
 * Network payload on the ink_explosion channel that carries a float coverage increase and an
 * integer duration in milliseconds.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaInkPayload(float coverageIncrease, int durationMillis) implements CustomPacketPayload {
	public static final Type<RuletaInkPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ink_explosion"));
	/**
	 * CODEC writes the float and then a var-int, so both sides must decode the fields in that same
	 * order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RuletaInkPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.FLOAT, RuletaInkPayload::coverageIncrease,
			ByteBufCodecs.VAR_INT, RuletaInkPayload::durationMillis,
			RuletaInkPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
