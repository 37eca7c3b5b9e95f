/*
 * Carries a list of unlocked mob id strings as a custom network payload. It is encoded as a
 * length-prefixed collection of UTF-8 strings, each capped at 64 characters.
 */
package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaMobsPayload(List<String> unlockedMobIds) implements CustomPacketPayload {
	public static final Type<RuletaMobsPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "introduced_mobs")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, RuletaMobsPayload> CODEC =
		StreamCodec.composite(ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.stringUtf8(64)), RuletaMobsPayload::unlockedMobIds, RuletaMobsPayload::new);

	public RuletaMobsPayload {
		// Copies into an immutable list, so neither a decoded ArrayList nor the caller's list can
		// change the record afterwards; List.copyOf also rejects null elements.
		unlockedMobIds = List.copyOf(unlockedMobIds);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
