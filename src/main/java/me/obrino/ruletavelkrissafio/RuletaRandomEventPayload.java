/*
 * Network payload carrying a delay in minutes and whether the event repeats, encoded as a var-int
 * followed by a boolean.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaRandomEventPayload(int delayMinutes, boolean repeat) implements CustomPacketPayload {
	public static final Type<RuletaRandomEventPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "random_event")
	);

	/**
	 * Field order in the codec is the wire order, so both sides read the delay before the repeat
	 * flag.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRandomEventPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT, RuletaRandomEventPayload::delayMinutes,
        ByteBufCodecs.BOOL, RuletaRandomEventPayload::repeat,
		RuletaRandomEventPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
