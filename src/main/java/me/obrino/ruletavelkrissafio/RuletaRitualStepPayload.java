/*
 * Carries the ritual's current state in one packet. It says whether the ritual is active and
 * whether it succeeded, then gives the target's display name, the step index, the expected key,
 * how long the step lasts in milliseconds and how many answers were correct so far, under the id
 * ruleta_velkrissafio:ritual_step.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaRitualStepPayload(
        boolean active,
        boolean success,
        String targetName,
        int step,
        int key,
        int durationMillis,
        int correctCount) implements CustomPacketPayload {
    public static final Type<RuletaRitualStepPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "ruleta_velkrissafio", "ritual_step"));
    /**
     * The seven fields are encoded in exactly the listed order: two booleans, a UTF-8 string, then
     * four VarInts. Both sides must agree on that order. As a VarInt, a durationMillis of 1500
     * takes two bytes, since it lies between 128 and 16383. A negative value takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaRitualStepPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RuletaRitualStepPayload::active,
            ByteBufCodecs.BOOL, RuletaRitualStepPayload::success,
            ByteBufCodecs.STRING_UTF8, RuletaRitualStepPayload::targetName,
            ByteBufCodecs.VAR_INT, RuletaRitualStepPayload::step,
            ByteBufCodecs.VAR_INT, RuletaRitualStepPayload::key,
            ByteBufCodecs.VAR_INT, RuletaRitualStepPayload::durationMillis,
            ByteBufCodecs.VAR_INT, RuletaRitualStepPayload::correctCount,
            RuletaRitualStepPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
