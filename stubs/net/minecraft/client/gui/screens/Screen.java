// Stand-in for Minecraft's Screen: a GUI screen with its widgets. Minecraft.setScreen calls init(Minecraft,
// w, h) (Fabric's BEFORE_INIT/AFTER_INIT around it); a frame draws the background, then the widgets, with the
// screen's own Fabric extract events around them; clicks, keys and typed characters go to the widgets.
package net.minecraft.client.gui.screens;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private Event<ScreenEvents.BeforeExtract> beforeExtract;
    private Event<ScreenEvents.AfterExtract> afterExtract;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(minecraft, this, width, height);
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** One frame of the screen: its extract events around the background and the widgets. */
    public final void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No hovered widget's tooltip is drawn, unlike the game's Screen, which draws it after the
        // widgets.
        beforeExtractEvent().invoker().beforeExtract(this, graphics, mouseX, mouseY, partialTick);
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        afterExtractEvent().invoker().afterExtract(this, graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (GuiEventListener child : List.copyOf(children)) {
            // Every child under the pointer is tried until one takes the scroll; the game asks
            // only the first child under the pointer.
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // TAB and the arrow keys do not move focus here, unlike the game's Screen, which moves
        // focus between widgets with them.
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /** Stand-in (Fabric's screen extension): this screen's before-extract event. */
    public Event<ScreenEvents.BeforeExtract> beforeExtractEvent() {
        if (beforeExtract == null) {
            beforeExtract = ScreenEvents.createBeforeExtract();
        }
        return beforeExtract;
    }

    /** Stand-in (Fabric's screen extension): this screen's after-extract event. */
    public Event<ScreenEvents.AfterExtract> afterExtractEvent() {
        if (afterExtract == null) {
            afterExtract = ScreenEvents.createAfterExtract();
        }
        return afterExtract;
    }

    /** Stand-in (Fabric's screen extension): the widgets as a live list; adding one adds it to the screen. */
    public List<AbstractWidget> widgets() {
        return new AbstractList<>() {
            private List<AbstractWidget> current() {
                return children.stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override
            public AbstractWidget get(int index) {
                return current().get(index);
            }

            @Override
            public int size() {
                return current().size();
            }

            @Override
            public void add(int index, AbstractWidget widget) {
                // The index is ignored and the widget goes last; Fabric's list puts it at that
                // position among the widgets.
                addRenderableWidget(widget);
            }

            @Override
            public AbstractWidget remove(int index) {
                AbstractWidget widget = get(index);
                removeWidget(widget);
                return widget;
            }
        };
    }
}
