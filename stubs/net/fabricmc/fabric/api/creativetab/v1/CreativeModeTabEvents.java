// Stand-in for Fabric API's CreativeModeTabEvents: one modify-output event per tab key (nothing fires it
// unless something shows the tab's contents: CreativeModeTabEvents.collect).
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

    private CreativeModeTabEvents() {
    }

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> key) {
        return EVENTS.computeIfAbsent(key, k -> EventFactory.createArrayBacked(ModifyOutput.class, listeners -> output -> {
            for (ModifyOutput listener : listeners) {
                listener.modifyOutput(output);
            }
        }));
    }

    /** Stand-in: what the mods add to a tab, as the tab's display would collect it. */
    public static List<ItemStack> collect(ResourceKey<CreativeModeTab> key) {
        List<ItemStack> stacks = new ArrayList<>();
        modifyOutputEvent(key).invoker().modifyOutput((stack, visibility) -> stacks.add(stack));
        return stacks;
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(CreativeModeTab.Output output);
    }
}
