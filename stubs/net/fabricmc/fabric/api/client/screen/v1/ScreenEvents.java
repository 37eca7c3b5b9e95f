// Stand-in for Fabric API's ScreenEvents: screen init events (fired by Screen.init(Minecraft, int, int)) and
// each screen's own extract events (fired around the screen's frame, for the screen's whole life).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Fabric API's ScreenEvents also offers per-screen remove and tick events, which this stub lacks.
 */
public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class,
            listeners -> (client, screen, scaledWidth, scaledHeight) -> {
                for (BeforeInit listener : listeners) {
                    listener.beforeInit(client, screen, scaledWidth, scaledHeight);
                }
            });
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, scaledWidth, scaledHeight) -> {
                for (AfterInit listener : listeners) {
                    listener.afterInit(client, screen, scaledWidth, scaledHeight);
                }
            });

    private ScreenEvents() {
    }

    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return screen.beforeExtractEvent();
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return screen.afterExtractEvent();
    }

    /** Stand-in: a new per-screen event (each Screen makes its own). */
    public static Event<BeforeExtract> createBeforeExtract() {
        return EventFactory.createArrayBacked(BeforeExtract.class, listeners -> (screen, graphics, mouseX, mouseY, tickDelta) -> {
            for (BeforeExtract listener : listeners) {
                listener.beforeExtract(screen, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    /** Stand-in: a new per-screen event (each Screen makes its own). */
    public static Event<AfterExtract> createAfterExtract() {
        return EventFactory.createArrayBacked(AfterExtract.class, listeners -> (screen, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract listener : listeners) {
                listener.afterExtract(screen, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
