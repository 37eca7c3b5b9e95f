/*
 * Declares the mod's sound events as constants, all under the ruleta_velkrissafio namespace. Each
 * one is recorded in an ordered map as its field initializes. register() later hands every
 * recorded event to the game's sound registry. resultFor() picks the result sound that goes with a
 * roulette color.
 */
package me.obrino.ruletavelkrissafio;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class RuletaSounds {
    /**
     * Must be declared above the constants. Static initializers run in textual order, and create()
     * writes into this map. Placed below them, it would still be null and every create() call
     * would throw.
     */
    private static final Map<Identifier, SoundEvent> ALL = new LinkedHashMap<>();
    /**
     * Each constant's path, such as "roulette_open", becomes the identifier
     * ruleta_velkrissafio:roulette_open. The spelling must match the sound definitions the game
     * loads.
     */
    public static final SoundEvent ROULETTE_OPEN = create("roulette_open");
    public static final SoundEvent ROULETTE_TICK = create("roulette_tick");
    public static final SoundEvent ROULETTE_LAND = create("roulette_land");
    public static final SoundEvent ROULETTE_STAGE = create("roulette_stage");
    public static final SoundEvent ROULETTE_EXIT = create("roulette_exit");
    public static final SoundEvent ROULETTE_FLAPPER = create("roulette_flapper");
    public static final SoundEvent ROULETTE_SPIN = create("roulette_spin");
    public static final SoundEvent ROULETTE_SUSPENSE = create("roulette_suspense");
    public static final SoundEvent ROULETTE_LAUNCH = create("roulette_launch");
    public static final SoundEvent ROULETTE_THEME = create("roulette_theme");
    public static final SoundEvent ROULETTE_REVEAL = create("roulette_reveal");
    public static final SoundEvent EVENT_START = create("event_start");
    public static final SoundEvent REVIIL_THEME  = create("reviil_theme");
    public static final SoundEvent RESULT_ROJA = create("result_roja");
    public static final SoundEvent RESULT_NARANJA = create("result_naranja");
    public static final SoundEvent RESULT_AMARILLA = create("result_amarilla");
    public static final SoundEvent RESULT_VERDE = create("result_verde");
    public static final SoundEvent RESULT_CIAN = create("result_cian");
    public static final SoundEvent RESULT_MORADA = create("result_morada");
    public static final SoundEvent UI_HOVER = create("ui_hover");
    public static final SoundEvent UI_CLICK = create("ui_click");
    public static final SoundEvent UI_BACK = create("ui_back");
    public static final SoundEvent EVENT_END = create("event_end");
    public static final SoundEvent TIMER_TICK = create("timer_tick");
    public static final SoundEvent TIMER_ZERO = create("timer_zero");
    public static final SoundEvent METEOR_INCOMING = create("meteor_incoming");
    public static final SoundEvent METEOR_IMPACT = create("meteor_impact");
    public static final SoundEvent BOMB_GRAB = create("bomb_grab");
    public static final SoundEvent MISSION_COMPLETE = create("mission_complete");
    public static final SoundEvent RITUAL_START = create("ritual_start");
    public static final SoundEvent RITUAL_STEP_OK = create("ritual_step_ok");
    public static final SoundEvent RITUAL_STEP_FAIL = create("ritual_step_fail");
    public static final SoundEvent RITUAL_SUCCESS = create("ritual_success");
    public static final SoundEvent RITUAL_FAILURE = create("ritual_failure");
    public static final SoundEvent DEATH_LAUGH = create("death_laugh");

    private RuletaSounds() { }

    /**
     * Variable-range events take their audible distance from the volume they are played at,
     * instead of a fixed range.
     */
    private static SoundEvent create(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("ruleta_velkrissafio", name);
        SoundEvent event = SoundEvent.createVariableRangeEvent(id);
        // Recording the event here is what makes register() see it. A constant created some other
        // way would never be registered. A repeated name would replace the earlier map entry.
        ALL.put(id, event);
        return event;
    }

    /**
     * The switch expression covers every RuletaColor constant with no default branch. A new color
     * added without a case here stops compilation instead of failing at runtime.
     */
    public static SoundEvent resultFor(RuletaColor color) {
        return switch (color) {
            case ROJA -> RESULT_ROJA;
            case NARANJA -> RESULT_NARANJA;
            case AMARILLA -> RESULT_AMARILLA;
            case VERDE -> RESULT_VERDE;
            case CIAN -> RESULT_CIAN;
            case MORADA -> RESULT_MORADA;
        };
    }

    /**
     * Registers the events in declaration order, since ALL is a LinkedHashMap. Call it once during
     * mod initialization. A second call would try to register the same identifiers again.
     */
    public static void register() {
        for (Map.Entry<Identifier, SoundEvent> entry : ALL.entrySet()) {
            Registry.register(BuiltInRegistries.SOUND_EVENT, entry.getKey(), entry.getValue());
        }
    }
}
