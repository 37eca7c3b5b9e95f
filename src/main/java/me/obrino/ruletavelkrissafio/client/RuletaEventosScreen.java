/*
 * Lists the timed challenges currently active according to
 * RuletaVelkrissafioClient.activeTimedEvents, a page at a time. Each row shows an icon, name,
 * subtitle, lore and remaining time, plus an ACTIVE button that asks the server to stop that
 * challenge. The local events list is resynced on every background draw by refreshEvents, which
 * hides ids in stoppedIds until the server drops them. Widgets are rebuilt only when the number or
 * order of ids changes; otherwise only the drawn text, such as the timers, updates. The number of
 * rows per page depends on the panel height.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.obrino.ruletavelkrissafio.RuletaActiveEventsPayload;
import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaStopChallengePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class RuletaEventosScreen extends Screen {
    private static final int PANEL_MAX_WIDTH = 500;
    private static final int PANEL_MAX_HEIGHT = 420;
    private static final int ROW_HEIGHT = 80;
    private static final int PAGE_SIZE_MAX = 4;
    private static final int RED = 0xFFFF5D57;

    private final Screen parent;
    /**
     * A copy of the client list, so stopped events can be removed locally without changing the
     * source list.
     */
    private final List<RuletaActiveEventsPayload.ActiveEvent> events = new ArrayList<>(RuletaVelkrissafioClient.activeTimedEvents());
    /**
     * Ids whose stop was sent, kept out of the mirrored list until the server's update drops them.
     */
    private final Set<String> stoppedIds = new HashSet<>();
    private int page;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int pageSize;
    private int pageCount;

    public RuletaEventosScreen(Screen parent) {
        super(Component.literal(RuletaText.choose("Eventos activos", "Active events")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(1, this.width - 24));
        this.panelHeight = Math.min(PANEL_MAX_HEIGHT, Math.max(1, this.height - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        // Rows are 80px tall and share the panel height minus 130px of header and footer, clamped
        // to 1..4. A 420-tall panel gives 290/80 = 3 rows; a 300-tall panel gives 2.
        this.pageSize = Math.max(1, Math.min(PAGE_SIZE_MAX, (this.panelHeight - 130) / ROW_HEIGHT));
        // Ceiling division that never goes below one page. For example, 7 events at 3 per page
        // give 3 pages.
        this.pageCount = Math.max(1, (this.events.size() + this.pageSize - 1) / this.pageSize);
        // Only the upper bound is needed: page starts at 0 and changePage never lets it go below
        // 0.
        this.page = Math.min(this.page, this.pageCount - 1);

        int buttonY = this.panelTop + this.panelHeight - 34;
        this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(RuletaText.choose("VOLVER", "BACK")), button -> this.onClose())
                .bounds(this.panelLeft + 12, buttonY, 96, 20).build());
        // Page arrows flank the page indicator drawn at panelWidth - 58 in the footer row.
        if (this.pageCount > 1) {
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal("<"), button -> this.changePage(-1))
                    .bounds(this.panelLeft + this.panelWidth - 104, buttonY, 20, 20).build());
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(">"), button -> this.changePage(1))
                    .bounds(this.panelLeft + this.panelWidth - 32, buttonY, 20, 20).build());
        }

        int firstIndex = this.page * this.pageSize;
        int endIndex = Math.min(this.events.size(), firstIndex + this.pageSize);
        for (int index = firstIndex; index < endIndex; index++) {
            RuletaActiveEventsPayload.ActiveEvent event = this.events.get(index);
            int row = index - firstIndex;
            // Each stop button sits 27px into its row, 62px below the panel top plus 80px per row,
            // matching the row tops in drawEventRows.
            this.addRenderableWidget(RuletaStyledButton.styledBuilder(
                            Component.literal(RuletaText.choose("ACTIVO", "ACTIVE")),
                            button -> this.stopEvent(event)
                    ).bounds(this.panelLeft + this.panelWidth - 88, this.panelTop + 62 + row * ROW_HEIGHT + 27, 72, 24)
                    .tooltip(Tooltip.create(Component.literal(RuletaText.choose("Haz clic para detener este evento", "Click to stop this event"))))
                    .build());
        }
    }

    private void changePage(int delta) {
        // Clamps to 0..pageCount-1, so pressing "<" on the first page does nothing.
        this.page = Math.max(0, Math.min(this.pageCount - 1, this.page + delta));
        this.rebuildWidgets();
    }

    private void stopEvent(RuletaActiveEventsPayload.ActiveEvent event) {
        // The stop is sent and the id recorded only if the server accepts this payload. Otherwise
        // the row is removed locally but comes back on the next refresh, because its id is not in
        // stoppedIds.
        if (ClientPlayNetworking.canSend(RuletaStopChallengePayload.TYPE)) {
            ClientPlayNetworking.send(new RuletaStopChallengePayload(event.challengeId()));
            this.stoppedIds.add(event.challengeId());
        }
        // Removes the event immediately so the row disappears before the server's update arrives.
        this.events.remove(event);
        this.rebuildWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Syncs with the client list before drawing, so the count, rows and buttons match; this
        // may rebuild widgets during the frame.
        this.refreshEvents();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, this.width, this.height, 0xA9000000);
        graphics.fill(this.panelLeft + 4, this.panelTop + 5, this.panelLeft + this.panelWidth + 4,
                this.panelTop + this.panelHeight + 5, 0x90000000);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + this.panelHeight, 0xF0121119);
        graphics.fill(this.panelLeft + 1, this.panelTop + 4, this.panelLeft + 2,
                this.panelTop + this.panelHeight - 4, 0xFFA8792E);
        graphics.fill(this.panelLeft + this.panelWidth - 2, this.panelTop + 4,
                this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 4, 0xFFA8792E);
        graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4,
                this.panelTop + 3, RED);
        graphics.centeredText(this.font,
                Component.literal(RuletaText.choose("EVENTOS ACTIVOS", "ACTIVE EVENTS"))
                        .withStyle(style -> style.withBold(true)),
                this.width / 2, this.panelTop + 18, RED);
        // The heading count uses the filtered local list, so stopped events are not counted.
        graphics.centeredText(this.font,
                Component.literal(this.events.size() + " " + RuletaText.choose("RETOS TEMPORALES", "TIMED CHALLENGES")),
                this.width / 2, this.panelTop + 34, 0xFFE4D8C8);

        // A thin divider line between the header and the rows.
        graphics.fill(this.panelLeft + 14, this.panelTop + 53, this.panelLeft + this.panelWidth - 14,
                this.panelTop + 54, 0x80714318);
        if (this.events.isEmpty()) {
            graphics.centeredText(this.font,
                    Component.literal(RuletaText.choose("No hay eventos temporales activos.", "No timed events are active.")),
                    this.width / 2, this.panelTop + this.panelHeight / 2, 0xFFF4EBDD);
        } else {
            this.drawEventRows(graphics);
        }
        if (this.pageCount > 1) {
            graphics.centeredText(this.font,
                    Component.literal((this.page + 1) + " / " + this.pageCount),
                    this.panelLeft + this.panelWidth - 58, this.panelTop + this.panelHeight - 29,
                    0xFFE4D8C8);
        }
    }

    private void refreshEvents() {
        List<RuletaActiveEventsPayload.ActiveEvent> current = new ArrayList<>(RuletaVelkrissafioClient.activeTimedEvents());
        // A stopped id is forgotten once the server's list drops it, so a later run of that
        // challenge shows again.
        this.stoppedIds.removeIf(id -> current.stream().noneMatch(event -> event.challengeId().equals(id)));
        // Hides events whose stop was already sent.
        current.removeIf(event -> this.stoppedIds.contains(event.challengeId()));
        // Nothing has changed, so the list is kept as is.
        if (this.events.equals(current)) {
            return;
        }
        // A rebuild is needed only when the sequence of ids differs, checked first by size and
        // then by position. If only other fields such as the remaining seconds differ, the list is
        // swapped without rebuilding.
        boolean eventListChanged = this.events.size() != current.size();
        if (!eventListChanged) {
            for (int index = 0; index < this.events.size(); index++) {
                if (!this.events.get(index).challengeId().equals(current.get(index).challengeId())) {
                    eventListChanged = true;
                    break;
                }
            }
        }
        this.events.clear();
        this.events.addAll(current);
        if (eventListChanged) {
            // Recomputes the page count with the current page size and clamps the page when the
            // list shrinks.
            this.pageCount = Math.max(1, (this.events.size() + this.pageSize - 1) / this.pageSize);
            this.page = Math.min(this.page, this.pageCount - 1);
            this.rebuildWidgets();
        }
    }

    private void drawEventRows(GuiGraphicsExtractor graphics) {
        int firstIndex = this.page * this.pageSize;
        int endIndex = Math.min(this.events.size(), firstIndex + this.pageSize);
        for (int index = firstIndex; index < endIndex; index++) {
            RuletaActiveEventsPayload.ActiveEvent event = this.events.get(index);
            int row = index - firstIndex;
            // Row tops match the y offsets used for the stop buttons in init.
            int top = this.panelTop + 62 + row * ROW_HEIGHT;
            int left = this.panelLeft + 12;
            int right = this.panelLeft + this.panelWidth - 12;

            graphics.fill(left, top, right, top + ROW_HEIGHT - 4, 0xC91C1920);
            graphics.fill(left, top, right, top + 2, 0xFF6D5426);
            graphics.fill(left, top + ROW_HEIGHT - 6, right, top + ROW_HEIGHT - 4, 0xFF6D5426);
            graphics.fill(left + 3, top + 3, left + 5, top + ROW_HEIGHT - 7, 0xFF6D5426);

            RuletaDesafio challenge = RuletaDesafio.fromId(event.challengeId());
            // An unknown id falls back to its raw text with underscores turned into spaces, for
            // example "a_b" becomes "a b". Such a row has no icon, subtitle or lore.
            String name = challenge == null ? event.challengeId().replace('_', ' ') : RuletaText.challengeName(challenge);
            int iconX = left + 10;
            // The 16px item icon sits 30px into the row, beside the title box.
            int iconY = top + 32 - 2;
            if (challenge != null) {
                graphics.item(new ItemStack(RuletaRetosScreen.iconFor(challenge)), iconX, iconY);
            }

            int titleLeft = left + 42;
            // The title box spans at most 178px and shrinks so that it ends at least 160px before
            // the row's right edge, leaving room for the text column.
            int titleRight = Math.min(left + 220, right - 160);
            graphics.fill(titleLeft, top + 8, titleRight, top + 36, 0xFF171519);
            graphics.fill(titleLeft, top + 8, titleRight, top + 10, 0xFF75695D);
            graphics.fill(titleLeft, top + 34, titleRight, top + 36, 0xFF75695D);
            graphics.fill(titleLeft, top + 10, titleLeft + 2, top + 34, 0xFF75695D);
            graphics.fill(titleRight - 2, top + 10, titleRight, top + 34, 0xFF75695D);
            graphics.centeredText(this.font, Component.literal(name), (titleLeft + titleRight) / 2,
                    top + 17, 0xFFE8E1D6);

            int textLeft = titleRight + 12;
            // The text column ends 96px before the row's right edge. That leaves 20px clear of the
            // stop button, which starts 76px in.
            int textRight = right - 96;
            int textWidth = Math.max(1, textRight - textLeft);
            if (challenge != null) {
                // Up to two lines of subtitle go at the top and up to two lines of lore at 34px;
                // the time goes on a line of its own at 62px.
                this.drawLines(graphics, RuletaText.challengeSubtitle(challenge), textLeft, top + 5, textWidth, 0xFFF2EEE8, 2);
                this.drawLines(graphics, RuletaText.challengeLore(challenge), textLeft, top + 34, textWidth, 0xFFFFB52E, 2);
            }
            graphics.text(this.font, Component.literal(formatTime(event.remainingSeconds())), textLeft,
                    top + 62, 0xFFE8E1D6);
        }
    }

    private void drawLines(GuiGraphicsExtractor graphics, String value, int left, int top, int width, int color, int maxLines) {
        // font.split wraps the text to the given width; lines beyond maxLines are dropped.
        List<FormattedCharSequence> lines = this.font.split(Component.literal(value), width);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            graphics.text(this.font, lines.get(index), left, top + index * this.font.lineHeight, color);
        }
    }

    private static String formatTime(int remainingSeconds) {
        // A negative value means there is no countdown, and the challenge instead ends at the
        // first player death.
        if (remainingSeconds < 0) {
            return RuletaText.choose("Termina al morir el primer jugador", "Ends when the first player dies");
        }
        // Formats the time as minutes and zero-padded seconds: 125 becomes "2:05", and minutes are
        // not capped, so 3725 becomes "62:05".
        return RuletaText.choose("Restan ", "Remaining ")
                + remainingSeconds / 60 + ":"
                + String.format(Locale.ROOT, "%02d", remainingSeconds % 60);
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
