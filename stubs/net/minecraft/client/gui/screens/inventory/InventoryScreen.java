// Stand-in for Minecraft's InventoryScreen: the player's inventory (the key E opens it), drawing its
// title and the items the player carries.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.translatableWithFallback("container.crafting", "Crafting"));
        this.player = player;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the title and items; Minecraft's screen also draws the player and the
        // crafting grid.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - 176) / 2;
        int top = (height - 166) / 2;
        graphics.text(font, title, left + 97, top + 8, 0xFF404040);
        // the client's copy of the player shows what the server's player carries
        Inventory inventory = player instanceof AbstractClientPlayer client && client.serverPlayer() != null
                ? client.serverPlayer().getInventory() : player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            graphics.item(inventory.getItem(slot), left + 8 + (slot % 9) * 18, top + 84 + (slot / 9) * 18);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
