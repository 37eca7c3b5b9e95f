/*
 * Network payload that carries the list of active challenges, each with its id, its remaining
 * seconds and its total seconds.
 */
package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuletaActiveEventsPayload(List<ActiveEvent> events) implements CustomPacketPayload {
    public static final Type<RuletaActiveEventsPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "active_events")
    );

    public RuletaActiveEventsPayload {
        // The list is copied into an immutable one, so the payload cannot change after it is
        // built; List.copyOf throws on a null list or null element.
        events = List.copyOf(events);
    }

    private static final StreamCodec<RegistryFriendlyByteBuf, ActiveEvent> EVENT_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            ActiveEvent::challengeId,
            ByteBufCodecs.VAR_INT,
            ActiveEvent::remainingSeconds,
            ByteBufCodecs.VAR_INT,
            ActiveEvent::totalSeconds,
            ActiveEvent::new
    );

    /**
     * The list is written as a count followed by each event; it is decoded into an ArrayList that
     * the constructor then copies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuletaActiveEventsPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, EVENT_CODEC),
            RuletaActiveEventsPayload::events,
            RuletaActiveEventsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record ActiveEvent(String challengeId, int remainingSeconds, int totalSeconds) {
    }
}
