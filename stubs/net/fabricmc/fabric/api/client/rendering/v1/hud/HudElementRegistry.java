// Stand-in for Fabric API's HudElementRegistry: the mods' HUD layers, drawn in order after the vanilla HUD.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Map.Entry<Identifier, HudElement>> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        check(id);
        ELEMENTS.add(Map.entry(id, element));
    }

    /** Stand-in: the registered elements in drawing order. */
    public static Map<Identifier, HudElement> elements() {
        Map<Identifier, HudElement> ordered = new LinkedHashMap<>();
        ELEMENTS.forEach(entry -> ordered.put(entry.getKey(), entry.getValue()));
        return ordered;
    }

    private static void check(Identifier id) {
        for (Map.Entry<Identifier, HudElement> entry : ELEMENTS) {
            if (entry.getKey().equals(id)) {
                throw new IllegalArgumentException("A HUD element with id " + id + " is already registered");
            }
        }
    }
}
