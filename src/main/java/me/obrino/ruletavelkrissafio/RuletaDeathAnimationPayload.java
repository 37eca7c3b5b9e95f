/*
 * Network payload that carries the chat component shown as the message in the death animation.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaDeathAnimationPayload(Component deathMessage) implements CustomPacketPayload {
    public static final Type<RuletaDeathAnimationPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "death_animation")
    );

    /**
     * The component is written through the registry-aware component codec, which is why the buffer
     * type is the registry-friendly one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaDeathAnimationPayload> CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_STREAM_CODEC,
            RuletaDeathAnimationPayload::deathMessage,
            RuletaDeathAnimationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
