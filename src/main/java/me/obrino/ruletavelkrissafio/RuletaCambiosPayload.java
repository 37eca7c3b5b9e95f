/*
 * Network payload that carries a list of challenge ids describing roulette changes.
 */
package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaCambiosPayload(List<String> challengeIds) implements CustomPacketPayload {
    public static final Type<RuletaCambiosPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "ruleta_changes")
    );

    /**
     * Each id may be up to 64 characters, and the list is written as a count followed by the
     * strings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaCambiosPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.stringUtf8(64)),
            RuletaCambiosPayload::challengeIds,
            RuletaCambiosPayload::new
    );

    public RuletaCambiosPayload {
        // Stores an immutable copy, so later changes to the caller's list do not reach the
        // payload; null lists or elements throw.
        challengeIds = List.copyOf(challengeIds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
