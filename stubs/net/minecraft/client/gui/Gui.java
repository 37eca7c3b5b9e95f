// Stand-in for Minecraft's Gui: the game's own HUD, drawn before the mods' HUD elements. Of it only the
// player's hearts are here, in plain form: one ♥ per 2 health (rounded up) of the client's player, as
// text where the game draws the health bar, in survival and adventure.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Player player = minecraft.player;
        if (player != null && !player.isCreative() && !player.isSpectator()) {
            int health = (int) Math.ceil(player.getHealth());
            extractHearts(graphics, player, graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 39, 10, -1,
                    player.getMaxHealth(), health, health, 0, false);
        }
    }

    private void extractHearts(GuiGraphicsExtractor graphics, Player player, int x, int y, int rowHeight, int regenIndex,
            float maxHealth, int health, int displayHealth, int absorption, boolean blinking) {
        // Only health is used here; Minecraft's heart sprites use every argument.
        graphics.text(minecraft.font, "♥".repeat((health + 1) / 2), x, y, 0xFFFF1313);
    }
}
