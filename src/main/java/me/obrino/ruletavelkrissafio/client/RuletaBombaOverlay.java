/*
 * Runs the client side of the flying-bomb escape. The server's state arrives through update. Each
 * client tick, tick releases movement and action keys while the state is active and sends an
 * escape packet on each fresh space press. A HUD element draws the progress panel. All three share
 * the static fields below, which the two callbacks registered in register read every tick and
 * frame.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.Locale;

import me.obrino.ruletavelkrissafio.RuletaBombaEscapePayload;
import me.obrino.ruletavelkrissafio.RuletaBombaStatePayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class RuletaBombaOverlay {
    /**
     * Copied from the latest state payload. The taps are counted by the server, and the client
     * only displays them.
     */
    private static boolean active;
    /**
     * Holds the space state from the previous tick, so a press counts only on the release-to-press
     * edge.
     */
    private static boolean previousSpaceDown;
    private static int taps;
    private static int requiredTaps;
    private static int remainingTicks;

    private RuletaBombaOverlay() {
    }

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(RuletaBombaOverlay::tick);
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "flying_bomb_overlay"),
                (graphics, tickCounter) -> render(graphics)
        );
    }

    static void update(RuletaBombaStatePayload payload) {
        active = payload.active();
        taps = payload.taps();
        requiredTaps = payload.requiredTaps();
        remainingTicks = payload.remainingTicks();
        if (!active) {
            previousSpaceDown = false;
        }
    }

    public static boolean isActive() {
        return active;
    }

    private static void tick(Minecraft client) {
        // With no player or world, the bomb state is dropped so that neither key suppression nor
        // the panel carries over.
        if (client.player == null || client.level == null) {
            active = false;
            previousSpaceDown = false;
            return;
        }

        if (active) {
            // Clearing these every tick stops held keys from moving, attacking or using. Space is
            // therefore read straight from GLFW below, because the jump key is cleared here.
            client.options.keyUp.setDown(false);
            client.options.keyDown.setDown(false);
            client.options.keyLeft.setDown(false);
            client.options.keyRight.setDown(false);
            client.options.keyJump.setDown(false);
            client.options.keySprint.setDown(false);
            client.options.keyShift.setDown(false);
            client.options.keyAttack.setDown(false);
            client.options.keyUse.setDown(false);
        }

        // Reads the physical space key, independent of keybindings.
        boolean spaceDown = GLFW.glfwGetKey(client.getWindow().handle(), GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
        // Sends only while no screen is open and only if the server accepts this channel. Holding
        // space sends a single packet.
        if (active && client.screen == null && spaceDown && !previousSpaceDown
                && ClientPlayNetworking.canSend(RuletaBombaEscapePayload.TYPE)) {
            ClientPlayNetworking.send(new RuletaBombaEscapePayload());
        }
        // Updated even while inactive, so a space press held when the bomb activates does not
        // count until it is released and pressed again.
        previousSpaceDown = spaceDown;
    }

    private static void render(GuiGraphicsExtractor graphics) {
        // The check on requiredTaps also keeps the bar's division below from using zero.
        if (!active || requiredTaps <= 0) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        int centerX = graphics.guiWidth() / 2;
        // The panel starts two-thirds of the way down the screen and is 226 wide by 91 tall.
        int top = graphics.guiHeight() * 2 / 3;
        int width = 226;
        int left = centerX - width / 2;
        graphics.fill(left, top, left + width, top + 91, 0xD9151117);
        graphics.fill(left, top, left + width, top + 2, 0xFFFF5148);

        graphics.centeredText(client.font, Component.translatable("overlay.ruleta_velkrissafio.flying_bomb.title"),
                centerX, top + 8, 0xFFFF7168);
        graphics.centeredText(client.font, Component.translatable("overlay.ruleta_velkrissafio.flying_bomb.instruction", taps, requiredTaps),
                centerX, top + 22, 0xFFFFFFFF);

        // Steps every 100 ms. The sine cycles through 0, 1, 0, -1, which gives arrow offsets of 2,
        // 4, 2 and 0 pixels.
        long animationTick = System.nanoTime() / 100_000_000L;
        int arrowOffset = (int) Math.round((Math.sin(animationTick * Math.PI / 2.0D) + 1.0D) * 2.0D);
        graphics.centeredText(client.font, Component.literal("\u2193"), centerX, top + 27 + arrowOffset, 0xFFFFD45A);
        int keyLeft = centerX - 52;
        int keyTop = top + 45;
        // The key is drawn pressed for two of every four steps, that is, 200 ms down and 200 ms
        // up.
        boolean keyPressedAnimation = animationTick % 4 >= 2;
        graphics.fill(keyLeft, keyTop + 3, keyLeft + 104, keyTop + 21, 0xFF09080B);
        // The pressed face shifts 2 pixels down toward its shadow, which begins at keyTop + 3.
        graphics.fill(keyLeft, keyTop + (keyPressedAnimation ? 2 : 0), keyLeft + 104,
                keyTop + (keyPressedAnimation ? 18 : 16), keyPressedAnimation ? 0xFF8D3937 : 0xFF51434A);
        graphics.fill(keyLeft + 2, keyTop + (keyPressedAnimation ? 3 : 1), keyLeft + 102,
                keyTop + (keyPressedAnimation ? 15 : 13), keyPressedAnimation ? 0xFFCC4A45 : 0xFF302930);
        graphics.centeredText(client.font, Component.literal(RuletaText.choose("ESPACIO", "SPACE")),
                centerX, keyTop + (keyPressedAnimation ? 5 : 3), 0xFFFFFFFF);

        int barLeft = left + 12;
        int barTop = top + 69;
        int barWidth = width - 24;
        graphics.fill(barLeft, barTop, barLeft + barWidth, barTop + 6, 0xFF38313A);
        // The taps are clamped to the required count before the integer division. For example, 3
        // of 10 taps on a 202-pixel bar fills 60 pixels.
        graphics.fill(barLeft, barTop, barLeft + barWidth * Math.min(taps, requiredTaps) / requiredTaps, barTop + 6, 0xFFFF5148);
        // Converts ticks to seconds at 20 per second with one decimal, so 45 ticks shows 2.3. The
        // root locale keeps a dot as the separator.
        graphics.centeredText(client.font, Component.translatable("overlay.ruleta_velkrissafio.flying_bomb.time", String.format(Locale.ROOT, "%.1f", remainingTicks / 20.0D)),
                centerX, top + 78, 0xFFFFD7A1);
    }
}
