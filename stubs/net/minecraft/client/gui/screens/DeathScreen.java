// Stand-in for Minecraft's DeathScreen: "You died!", the cause, and a respawn button that wakes up after a
// second (20 ticks). The client opens it when its player dies.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;
    private final boolean hardcore;
    private final LocalPlayer player;
    private final List<Button> exitButtons = new ArrayList<>();
    private int delayTicker;

    public DeathScreen(Component causeOfDeath, boolean hardcore, LocalPlayer player) {
        super(hardcore ? Component.translatableWithFallback("deathScreen.title.hardcore", "Game over!")
                : Component.translatableWithFallback("deathScreen.title", "You Died!"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
        this.player = player;
    }

    @Override
    protected void init() {
        delayTicker = 0;
        exitButtons.clear();
        Component label = hardcore ? Component.translatableWithFallback("deathScreen.spectate", "Spectate World")
                : Component.translatableWithFallback("deathScreen.respawn", "Respawn");
        // Only the respawn or spectate button is added; the game's death screen also adds a
        // title-screen button, so exitButtons has one entry here.
        exitButtons.add(addRenderableWidget(Button.builder(label, button -> {
            player.respawn();
            button.active = false;
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build()));
        for (Button button : exitButtons) {
            button.active = false;
        }
    }

    @Override
    public void tick() {
        super.tick();
        delayTicker++;
        if (delayTicker == 20) {
            for (Button button : exitButtons) {
                button.active = true;
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.centeredText(font, title, width / 2, 30, 0xFFFFFFFF);
        // The game also draws the player's score under the cause; this stub does not.
        if (causeOfDeath != null) {
            graphics.centeredText(font, causeOfDeath, width / 2, 85, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
