/*
 * Hub panel with three buttons that open the difficulty-changes, daily-mission and introduced-mobs
 * screens. Each of those screens gets this screen as its parent; closing this one returns to the
 * screen it was opened from. All text is picked by RuletaText.choose from a Spanish and an English
 * string. The active challenge ids are given at construction and passed on unchanged, while the
 * mob ids are read from RuletaVelkrissafioClient at click time.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RuletaEstadoScreen extends Screen {
    private static final int CYAN = 0xFF35D6D0;
    private static final int ORANGE = 0xFFFFAA00;

    private final Screen parent;
    /**
     * Held as given and forwarded to RuletaCambiosScreen each time that button is pressed.
     */
    private final List<String> activeChallengeIds;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public RuletaEstadoScreen(Screen parent, List<String> activeChallengeIds) {
        super(Component.literal(RuletaText.choose("Información del servidor", "Server information")));
        this.parent = parent;
        this.activeChallengeIds = activeChallengeIds;
    }

    @Override
    protected void init() {
        // The width is capped at 420 and the height at 286. Each keeps a margin from the screen
        // edges (12px and 10px) and is never below 1.
        this.panelWidth = Math.min(420, Math.max(1, this.width - 24));
        this.panelHeight = Math.min(286, Math.max(1, this.height - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;

        // Buttons are at most 300 wide, stay 16px inside each panel edge and are centered on the
        // screen.
        int buttonWidth = Math.min(300, this.panelWidth - 32);
        int buttonX = (this.width - buttonWidth) / 2;
        // The three section buttons are stacked 36px apart, starting 82px below the panel top so
        // they clear the title and subtitle.
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.literal(RuletaText.choose("CAMBIOS DE DIFICULTAD", "DIFFICULTY CHANGES")),
                button -> this.minecraft.setScreen(new RuletaCambiosScreen(this, this.activeChallengeIds))
        ).bounds(buttonX, this.panelTop + 82, buttonWidth, 28).build());
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.literal(RuletaText.choose("MISIÓN DIARIA", "DAILY MISSION")),
                button -> this.minecraft.setScreen(new RuletaMisionScreen(this))
        ).bounds(buttonX, this.panelTop + 118, buttonWidth, 28).build());
        // Mob ids are read when the button is clicked, so the sub-screen reflects the client state
        // at that moment.
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.literal(RuletaText.choose("MOBS AÑADIDOS", "INTRODUCED MOBS")),
                button -> this.minecraft.setScreen(new RuletaMobsScreen(this, RuletaVelkrissafioClient.introducedMobIds()))
        ).bounds(buttonX, this.panelTop + 154, buttonWidth, 28).build());
        // The close button is anchored 34px above the panel's bottom edge.
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.literal(RuletaText.choose("CERRAR", "CLOSE")),
                button -> this.onClose()
        ).bounds(buttonX, this.panelTop + this.panelHeight - 34, buttonWidth, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, this.width, this.height, 0xA9000000);

        int left = this.panelLeft;
        int top = this.panelTop;
        // Draws a shadow offset by (4,5), then the panel body, a cyan top bar and orange side
        // stripes.
        graphics.fill(left + 4, top + 5, left + this.panelWidth + 4, top + this.panelHeight + 5, 0x90000000);
        graphics.fill(left, top, left + this.panelWidth, top + this.panelHeight, 0xF0121119);
        graphics.fill(left + 4, top, left + this.panelWidth - 4, top + 3, CYAN);
        graphics.fill(left + 1, top + 4, left + 3, top + this.panelHeight - 4, ORANGE);
        graphics.fill(left + this.panelWidth - 3, top + 4,
                left + this.panelWidth - 1, top + this.panelHeight - 4, ORANGE);

        graphics.centeredText(this.font,
                Component.literal(RuletaText.choose("INFORMACIÓN DEL SERVIDOR", "SERVER INFORMATION"))
                        .withStyle(style -> style.withBold(true)), this.width / 2,
                top + 22, CYAN);
        graphics.centeredText(this.font,
                Component.literal(RuletaText.choose(
                        "Consulta los cambios, la misión y los mobs introducidos.",
                        "View changes, the daily mission, and introduced mobs.")),
                this.width / 2, top + 48, 0xFFE4D8C8);
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
