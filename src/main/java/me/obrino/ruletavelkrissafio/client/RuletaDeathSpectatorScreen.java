/*
 * Shows a non-pausing panel that lists the other players in the client world who are alive and not
 * spectating, seven per page. Each player is a button that moves the camera onto that player and
 * closes the screen. init takes a snapshot of the targets through refreshTargets, clamps the page
 * and builds the buttons. On every tick, the live id list from currentTargetIds is compared with
 * that snapshot, and the widgets are rebuilt when the two differ. followPlayer looks the id up
 * again at click time, because the entity can be gone by then.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class RuletaDeathSpectatorScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int ROW_HEIGHT = 25;
    private static final int PAGE_SIZE = 7;

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int page;
    private int pageCount;
    /**
     * Starts as an empty list so a tick or draw never sees null. It is replaced by refreshTargets
     * on each init.
     */
    private List<AbstractClientPlayer> targets = List.of();

    public RuletaDeathSpectatorScreen() {
        super(Component.translatable("screen.ruleta_velkrissafio.death_spectator.title"));
    }

    @Override
    protected void init() {
        this.refreshTargets();
        // The width is capped at 360, keeps 10px clear on each side and is never below 1. For
        // example, a screen 300 wide gives 280.
        this.panelWidth = Math.min(PANEL_WIDTH, Math.max(1, this.width - 20));
        // The height is clamped to 140..300 even on a short screen. At a height of 120 the panel
        // stays 140 tall and panelTop becomes (120-140)/2 = -10.
        this.panelHeight = Math.min(300, Math.max(140, this.height - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        // Ceiling division that never goes below one page. With 0 targets there is 1 page; with 8
        // targets (8+6)/7 gives 2.
        this.pageCount = Math.max(1, (this.targets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls the page back into range when the list has shrunk since the last build. For
        // example, page 2 with 7 targets becomes page 0.
        this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));

        // Rows start 58px below the panel top, under the title and timer lines.
        int listTop = this.panelTop + 58;
        int first = this.page * PAGE_SIZE;
        int last = Math.min(this.targets.size(), first + PAGE_SIZE);
        for (int index = first; index < last; index++) {
            AbstractClientPlayer target = this.targets.get(index);
            // Only the UUID is captured, so the click resolves whatever entity currently has that
            // id rather than a stale one.
            UUID targetId = target.getUUID();
            int row = index - first;
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                    Component.translatable("screen.ruleta_velkrissafio.death_spectator.follow", target.getName().getString()),
                    button -> this.followPlayer(targetId)
            ).bounds(this.panelLeft + 16, listTop + row * ROW_HEIGHT, this.panelWidth - 32, 20).build());
        }

        // The bottom button row sits 31px above the panel's lower edge and is shared by both
        // buttons.
        int buttonY = this.panelTop + this.panelHeight - 31;
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.translatable("screen.ruleta_velkrissafio.death_spectator.return_camera"),
                button -> {
                    // Points the camera back at the local player when one exists; the screen
                    // closes either way.
                    if (this.minecraft.player != null) {
                        this.minecraft.setCameraEntity(this.minecraft.player);
                    }
                    this.minecraft.setScreen(null);
                }
        ).bounds(this.panelLeft + 12, buttonY, Math.max(120, this.panelWidth / 2 - 18), 20).build());
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                Component.translatable("gui.done"),
                button -> this.onClose()
        ).bounds(this.panelLeft + this.panelWidth / 2 + 6, buttonY, Math.max(90, this.panelWidth / 2 - 18), 20).build());

        if (this.pageCount > 1) {
            // Page buttons are only added when there is more than one page.
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal("<"), button -> {
                this.page = Math.max(0, this.page - 1);
                // rebuildWidgets clears the widgets and reruns init, which refreshes targets and
                // re-clamps the page.
                this.rebuildWidgets();
            }).bounds(this.panelLeft + this.panelWidth - 52, this.panelTop + 35, 18, 18).build());
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(">"), button -> {
                this.page = Math.min(this.pageCount - 1, this.page + 1);
                this.rebuildWidgets();
            }).bounds(this.panelLeft + this.panelWidth - 30, this.panelTop + 35, 18, 18).build());
        }
    }

    private void refreshTargets() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            this.targets = List.of();
            return;
        }
        // Excludes the local player by UUID, and excludes spectators and players who are dead or
        // dying.
        this.targets = client.level.players().stream()
                .filter(player -> !player.getUUID().equals(client.player.getUUID()))
                .filter(player -> !player.isSpectator() && !player.isDeadOrDying())
                .toList();
    }

    private void followPlayer(UUID targetId) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        AbstractClientPlayer target = client.level.players().stream()
                .filter(player -> player.getUUID().equals(targetId))
                .findFirst()
                .orElse(null);
        // The target has left the world. Rebuilding reruns refreshTargets, so the stale button
        // disappears instead of the camera moving.
        if (target == null) {
            this.rebuildWidgets();
            return;
        }
        // The camera is set before the screen closes, so the view stays on the target afterwards.
        client.setCameraEntity(target);
        client.setScreen(null);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        // Layers, in order: full-screen dimming, a shadow offset by (3,4), the panel body, gold
        // side stripes and a red top bar.
        graphics.fill(0, 0, this.width, this.height, 0xA9000000);
        graphics.fill(this.panelLeft + 3, this.panelTop + 4, this.panelLeft + this.panelWidth + 3,
                this.panelTop + this.panelHeight + 4, 0x90000000);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + this.panelHeight, 0xF0121119);
        graphics.fill(this.panelLeft + 1, this.panelTop + 4, this.panelLeft + 2,
                this.panelTop + this.panelHeight - 4, 0xFFA8792E);
        graphics.fill(this.panelLeft + this.panelWidth - 2, this.panelTop + 4,
                this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 4, 0xFFA8792E);
        graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4,
                this.panelTop + 3, 0xFF9E3434);

        graphics.centeredText(this.font,
                Component.translatable("screen.ruleta_velkrissafio.death_spectator.title"),
                this.width / 2, this.panelTop + 12, 0xFFFF7777);
        // The remaining spectating time comes from the client state on every draw, so it updates
        // without a rebuild.
        graphics.centeredText(this.font,
                Component.translatable("screen.ruleta_velkrissafio.death_spectator.remaining",
                        RuletaVelkrissafioClient.deathSpectatorTimeRemaining()),
                this.width / 2, this.panelTop + 29, 0xFFF4EBDD);
        if (this.targets.isEmpty()) {
            graphics.centeredText(this.font,
                    Component.translatable("screen.ruleta_velkrissafio.death_spectator.no_players"),
                    this.width / 2, this.panelTop + this.panelHeight / 2, 0xFFD0C7BC);
        }
        if (this.pageCount > 1) {
            graphics.centeredText(this.font, Component.literal((this.page + 1) + " / " + this.pageCount),
                    this.panelLeft + this.panelWidth - 42, this.panelTop + 39, 0xFFE4D8C8);
        }
    }

    @Override
    public void tick() {
        super.tick();
        List<UUID> currentTargets = this.currentTargetIds();
        // Compares ordered id lists, so a change in order also counts as a change and triggers a
        // rebuild.
        if (!currentTargets.equals(this.targets.stream().map(Entity::getUUID).toList())) {
            int previousPage = this.page;
            this.refreshTargets();
            // Keeps the page if it still exists, otherwise moves to the new last page. For
            // example, page 2 with 10 targets left gives (10-1)/7 = 1. An empty list gives (-1)/7
            // = 0.
            this.page = Math.min(previousPage, Math.max(0, (this.targets.size() - 1) / PAGE_SIZE));
            this.rebuildWidgets();
        }
    }

    /**
     * Uses the same filters as refreshTargets but returns only ids, so tick can detect changes
     * without replacing the snapshot.
     */
    private List<UUID> currentTargetIds() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            return List.of();
        }
        return client.level.players().stream()
                .filter(player -> !player.getUUID().equals(client.player.getUUID()))
                .filter(player -> !player.isSpectator() && !player.isDeadOrDying())
                .map(Entity::getUUID)
                .toList();
    }

    @Override
    public void onClose() {
        // Closes to no screen without touching the camera, which stays on whichever entity it was
        // last set to.
        this.minecraft.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
