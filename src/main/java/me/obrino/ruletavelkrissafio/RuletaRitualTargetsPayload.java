/*
 * Sends a list of candidate ritual targets, each a UUID string and a display name, under the id
 * ruleta_velkrissafio:ritual_targets. The nested Target codec encodes one entry. The outer codec
 * wraps it as a length-prefixed collection.
 */
package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Players that can be picked as ritual targets. */
public record RuletaRitualTargetsPayload(List<Target> targets) implements CustomPacketPayload {
    public static final Type<RuletaRitualTargetsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "ruleta_velkrissafio", "ritual_targets"));
    /**
     * Each target is written as its uuid string and then its name. The Target constructor takes
     * them in the same order.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Target> TARGET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Target::uuid,
            ByteBufCodecs.STRING_UTF8, Target::name,
            Target::new);
    /**
     * Decoding fills a fresh ArrayList, which the compact constructor below immediately replaces
     * with an immutable copy.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRitualTargetsPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, TARGET_CODEC), RuletaRitualTargetsPayload::targets,
            RuletaRitualTargetsPayload::new);

    /**
     * List.copyOf makes targets unmodifiable for every construction path, whether decoded or built
     * by code. It throws NullPointerException if the list or any entry is null.
     */
    public RuletaRitualTargetsPayload {
        targets = List.copyOf(targets);
    }

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Both fields are plain strings; nothing here checks that uuid is a well-formed UUID.
     */
    public record Target(String uuid, String name) { }
}
