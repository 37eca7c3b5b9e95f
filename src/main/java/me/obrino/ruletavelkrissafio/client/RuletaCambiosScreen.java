/*
 * Shows the permanent orange difficulty changes in a centered, paginated panel. The constructor
 * turns the given ids into challenges and keeps only those that resolve and are orange. init sizes
 * the panel to the window and works out how many rows fit per page. It also clamps the current
 * page and adds the back button, plus the page arrows when there is more than one page. The arrows
 * change page and call rebuildWidgets, which runs init again. extractBackground then draws the
 * frame, the total count, and either an empty-state hint or the rows of the current page through
 * drawChallengeRows.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.RuletaDesafio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Lists the active permanent orange difficulty changes, one page at a time. */
public final class RuletaCambiosScreen extends Screen {
	/**
	 * Upper bounds only; init shrinks the panel to fit smaller windows.
	 */
	private static final int PANEL_MAX_WIDTH = 500;
	private static final int PANEL_MAX_HEIGHT = 420;
	/**
	 * Hard cap on rows per page, even when the panel height has room for more.
	 */
	private static final int PAGE_SIZE_MAX = 5;
	/**
	 * Vertical pitch of one row; 3 pixels of it are left unfilled as the gap between rows.
	 */
	private static final int ROW_HEIGHT = 38;
	private static final int ORANGE = 0xFFFFAA00;

	private final Screen parent;
	private final List<RuletaDesafio> activeChallenges;
	/**
	 * Zero-based page index, kept within 0..pageCount-1 by init and the arrow handlers.
	 */
	private int page;
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;
	private int pageSize;
	private int pageCount;

	public RuletaCambiosScreen(Screen parent, List<String> challengeIds) {
		super(Component.literal(RuletaText.choose("Cambios de dificultad", "Difficulty changes")));
		this.parent = parent;
		// Ids that fromId maps to null are dropped, as are challenges of any other colour.
		// Duplicate ids stay as separate rows, and input order is kept.
		activeChallenges = challengeIds.stream()
				.map(RuletaDesafio::fromId)
				.filter(challenge -> challenge != null && challenge.color() == RuletaColor.NARANJA)
				.toList();
	}

	@Override
	protected void init() {
		// Leaves a 12-pixel margin each side: a 300-wide window gives 276, a 600-wide one is
		// capped at 500. The max(1, ...) keeps the size positive in tiny windows.
		panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(1, width - 24));
		panelHeight = Math.min(PANEL_MAX_HEIGHT, Math.max(1, height - 20));
		panelLeft = (width - panelWidth) / 2;
		panelTop = (height - panelHeight) / 2;

		// 150 pixels are reserved for the header above the rows and the button bar below. A
		// 420-high panel leaves 270 / 38 = 7 rows, capped to 5; a 200-high panel leaves 50, so 1
		// row.
		int availableRowsHeight = Math.max(1, panelHeight - 150);
		pageSize = Math.max(1, Math.min(PAGE_SIZE_MAX, availableRowsHeight / ROW_HEIGHT));
		// Ceiling division with a floor of one page: 11 challenges at 5 per page give 3 pages, and
		// an empty list still gives 1.
		pageCount = Math.max(1, (activeChallenges.size() + pageSize - 1) / pageSize);
		// After a resize shrinks pageCount, this pulls a stale page index back onto the last page
		// that exists.
		page = Math.min(page, pageCount - 1);

		int buttonY = panelTop + panelHeight - 34;
		addRenderableWidget(RuletaStyledButton.styledBuilder(
						Component.literal(RuletaText.choose("VOLVER", "BACK")), button -> onClose())
				.bounds(panelLeft + 12, buttonY, 96, 20)
				.build());

		// The arrows and the page label are only shown when the list does not fit on one page.
		if (pageCount > 1) {
			addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal("<"), button -> {
						page = Math.max(0, page - 1);
						// Rebuilding runs init again, which recreates the arrows and keeps the
						// page clamp in force.
						rebuildWidgets();
					})
					.bounds(panelLeft + panelWidth - 104, buttonY, 20, 20)
					.build());
			addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(">"), button -> {
						page = Math.min(pageCount - 1, page + 1);
						rebuildWidgets();
					})
					.bounds(panelLeft + panelWidth - 32, buttonY, 20, 20)
					.build());
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractBackground(graphics, mouseX, mouseY, delta);
		// Dims the whole world view, then draws a drop shadow offset by 4 and 5 pixels under the
		// panel.
		graphics.fill(0, 0, width, height, 0xA9000000);
		graphics.fill(panelLeft + 4, panelTop + 5, panelLeft + panelWidth + 4,
				panelTop + panelHeight + 5, 0x90000000);
		graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xF0121119);
		graphics.fill(panelLeft + 1, panelTop + 4, panelLeft + 2, panelTop + panelHeight - 4,
				0xFFA8792E);
		graphics.fill(panelLeft + panelWidth - 2, panelTop + 4, panelLeft + panelWidth - 1,
				panelTop + panelHeight - 4, 0xFFA8792E);
		graphics.fill(panelLeft + 4, panelTop, panelLeft + panelWidth - 4, panelTop + 3, ORANGE);
		graphics.fill(panelLeft + 1, panelTop + 4, panelLeft + 3, panelTop + panelHeight - 4, 0xFF714318);
		graphics.fill(panelLeft + panelWidth - 3, panelTop + 4, panelLeft + panelWidth - 1,
				panelTop + panelHeight - 4, 0xFF714318);

		graphics.centeredText(font, Component.literal(RuletaText.choose(
						"CAMBIOS DE DIFICULTAD", "DIFFICULTY CHANGES"))
				.withStyle(style -> style.withBold(true)), width / 2, panelTop + 18, ORANGE);
		// The count covers every active change, not just the rows on this page.
		graphics.centeredText(font, Component.literal(activeChallenges.size() + " "
				+ RuletaText.choose("CAMBIOS PERMANENTES ACTIVOS", "PERMANENT CHANGES ACTIVE")),
				width / 2, panelTop + 34, 0xFFE4D8C8);
		graphics.fill(panelLeft + 14, panelTop + 53, panelLeft + panelWidth - 14, panelTop + 54,
				0x80714318);

		if (activeChallenges.isEmpty()) {
			graphics.centeredText(font, Component.literal(RuletaText.choose(
							"Todavía no hay cambios naranjas activos.",
							"No orange changes are active yet.")),
					width / 2, panelTop + panelHeight / 2 - 4, 0xFFF4EBDD);
			graphics.centeredText(font, Component.literal(RuletaText.choose(
							"Usa /ruleta retos para consultar las opciones.",
							"Use /ruleta retos to view the available options.")),
					width / 2, panelTop + panelHeight / 2 + 12, 0xFFBDB4A8);
		} else {
			drawChallengeRows(graphics);
		}

		if (pageCount > 1) {
			// Centered at panelWidth - 58, midway between the "<" button (ending at -84) and the
			// ">" button (starting at -32).
			graphics.centeredText(font, Component.literal((page + 1) + " / " + pageCount),
					panelLeft + panelWidth - 58, panelTop + panelHeight - 29, 0xFFE4D8C8);
		}
	}

	private void drawChallengeRows(GuiGraphicsExtractor graphics) {
		// Page 1 with 5 rows covers indices 5 to 9. lastIndex is cut to the list size, so a
		// partial last page draws fewer rows.
		int firstIndex = page * pageSize;
		int lastIndex = Math.min(activeChallenges.size(), firstIndex + pageSize);
		int rowsTop = panelTop + 62;

		for (int index = firstIndex; index < lastIndex; index++) {
			RuletaDesafio challenge = activeChallenges.get(index);
			int row = index - firstIndex;
			// Rows start 62 pixels below the panel top, just under the header divider at +53.
			int rowTop = rowsTop + row * ROW_HEIGHT;
			int rowLeft = panelLeft + 12;
			int rowRight = panelLeft + panelWidth - 12;

			graphics.fill(rowLeft, rowTop, rowRight, rowTop + ROW_HEIGHT - 3, 0xC91C1920);
			graphics.fill(rowLeft, rowTop, rowLeft + 3, rowTop + ROW_HEIGHT - 3, ORANGE);
			graphics.fill(rowLeft + 10, rowTop + 8, rowLeft + 18, rowTop + 16, 0xFFFFB52E);
			graphics.text(font, Component.literal(RuletaText.challengeName(challenge))
					.withStyle(style -> style.withBold(true)), rowLeft + 25, rowTop + 4, 0xFFFFD58A);
			// Wraps the subtitle to the row width minus the 25-pixel text indent and a right
			// margin. Only the first wrapped line fits in the row, so the rest is not drawn.
			List<FormattedCharSequence> description = Minecraft.getInstance().font.split(
					Component.literal(RuletaText.challengeSubtitle(challenge)),
					Math.max(1, rowRight - rowLeft - 38));
			if (!description.isEmpty()) {
				graphics.text(font, description.getFirst(), rowLeft + 25, rowTop + 17, 0xFFE8E1D6);
			}
		}
	}

	@Override
	public void onClose() {
		// Closing returns to the screen this one was opened from, not to the game.
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
