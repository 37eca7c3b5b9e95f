/*
 * Draws a client-side daily mission panel over a parent screen, reading the latest status payload
 * from RuletaVelkrissafioClient on every background pass instead of keeping its own copy. init
 * computes the centered panel and content bounds that every draw helper reads, so those fields
 * hold real values only after init has run. When no status has arrived, or its id does not resolve
 * to a daily mission, a waiting card is drawn. Otherwise header, objective, progress and reward
 * cards are stacked at fixed offsets below the panel top. Closing returns to the parent screen.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaMisionDiariaPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RuletaMisionScreen extends Screen {
	private static final int CYAN = 0xFF35D6D0;
	private static final int GOLD = 0xFFFFD45A;
	private static final int PANEL = 0xF0121119;
	private static final int CARD = 0xC91C1920;

	private final Screen parent;
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;
	private int contentLeft;
	private int contentRight;

	public RuletaMisionScreen(final Screen parent) {
		super(Component.literal(RuletaText.choose("Misión diaria", "Daily mission")));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Width is capped at 500 and leaves 12 px on each side of a narrower window, so a 400 px
		// window gives a 376 px panel; Math.max(1, ...) keeps it positive on tiny windows.
		this.panelWidth = Math.min(500, Math.max(1, this.width - 24));
		// The cards use fixed offsets that reach panelTop + 294, and the back button sits 34 px
		// above the panel bottom, so the two stay apart only when the panel is at least 328 high.
		this.panelHeight = Math.min(360, Math.max(1, this.height - 20));
		this.panelLeft = (this.width - this.panelWidth) / 2;
		this.panelTop = (this.height - this.panelHeight) / 2;
		// These 18 px insets bound the divider, every card and the wrap width used by drawWrapped.
		this.contentLeft = this.panelLeft + 18;
		this.contentRight = this.panelLeft + this.panelWidth - 18;
		this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(RuletaText.choose("VOLVER", "BACK")), button -> this.onClose())
				.bounds(this.panelLeft + 12, this.panelTop + this.panelHeight - 34, 100, 20)
				.build());
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaTicks) {
		// Layers are painted in order: dim overlay, drop shadow offset by (4, 5), panel body, cyan
		// top strip, teal side edges, then the divider 48 px down.
		super.extractBackground(graphics, mouseX, mouseY, deltaTicks);
		graphics.fill(0, 0, this.width, this.height, 0xA9000000);
		graphics.fill(this.panelLeft + 4, this.panelTop + 5, this.panelLeft + this.panelWidth + 4, this.panelTop + this.panelHeight + 5, 0x90000000);
		graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, PANEL);
		graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4, this.panelTop + 3, CYAN);
		graphics.fill(this.panelLeft + 1, this.panelTop + 4, this.panelLeft + 3, this.panelTop + this.panelHeight - 4, 0xFF278B91);
		graphics.fill(this.panelLeft + this.panelWidth - 3, this.panelTop + 4, this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 4, 0xFF278B91);
		graphics.fill(this.contentLeft, this.panelTop + 48, this.contentRight, this.panelTop + 49, 0x8056A9A5);

		graphics.centeredText(
				this.font,
				Component.literal(RuletaText.choose("MISIÓN DIARIA", "DAILY MISSION")).withStyle(style -> style.withBold(true)),
				this.width / 2,
				this.panelTop + 17,
				CYAN);

		// The status is fetched every frame, so a payload that arrives while the screen is open
		// shows up without reopening it.
		final RuletaMisionDiariaPayload status = RuletaVelkrissafioClient.dailyMissionStatus();
		final RuletaDesafio mission = status == null ? null : RuletaDesafio.fromId(status.missionId());
		// An id that resolves to a challenge which is not a daily mission also falls back to the
		// waiting card.
		if (mission == null || !mission.isDailyMission()) {
			this.drawEmptyState(graphics);
			return;
		}
		this.drawMissionHeader(graphics, mission);
		this.drawObjectiveCard(graphics, mission);
		this.drawProgressCard(graphics, status);
		this.drawRewardCard(graphics, status);
	}

	private void drawEmptyState(final GuiGraphicsExtractor graphics) {
		graphics.fill(this.contentLeft, this.panelTop + 72, this.contentRight, this.panelTop + this.panelHeight - 52, CARD);
		graphics.fill(this.contentLeft, this.panelTop + 72, this.contentLeft + 3, this.panelTop + this.panelHeight - 52, CYAN);
		graphics.item(new ItemStack(Items.CLOCK), this.width / 2 - 8, this.panelTop + 108);
		graphics.centeredText(
				this.font,
				Component.literal(RuletaText.choose(
						"Esperando los datos de la misión del servidor...",
						"Waiting for the server's mission data...")),
				this.width / 2,
				this.panelTop + 140,
				0xFFE4D8C8);
	}

	private void drawMissionHeader(final GuiGraphicsExtractor graphics, final RuletaDesafio mission) {
		graphics.item(new ItemStack(missionIcon(mission)), this.contentLeft + 10, this.panelTop + 58);
		graphics.text(
				this.font,
				Component.literal(RuletaText.challengeName(mission)).withStyle(style -> style.withBold(true)),
				this.contentLeft + 34,
				this.panelTop + 61,
				GOLD);
		// The status is fetched again here; it is non-null because this method runs only after
		// extractBackground has checked it.
		final String timeLabel = RuletaText.choose("CAMBIA EN ", "RESETS IN ")
				+ remainingTime(RuletaVelkrissafioClient.dailyMissionStatus().expiresAtMillis());
		// Right-aligned by subtracting the measured label width, so its right edge stays 8 px
		// inside the content bounds whatever the text length.
		graphics.text(
				this.font,
				Component.literal(timeLabel),
				this.contentRight - this.font.width(timeLabel) - 8,
				this.panelTop + 63,
				0xFFBDB4A8);
	}

	private void drawObjectiveCard(final GuiGraphicsExtractor graphics, final RuletaDesafio mission) {
		final int top = this.panelTop + 86;
		graphics.fill(this.contentLeft, top, this.contentRight, top + 76, CARD);
		graphics.fill(this.contentLeft, top, this.contentLeft + 3, top + 76, CYAN);
		graphics.text(
				this.font,
				Component.literal(RuletaText.choose("OBJETIVO", "OBJECTIVE")).withStyle(style -> style.withBold(true)),
				this.contentLeft + 12,
				top + 9,
				CYAN);
		this.drawWrapped(graphics, RuletaText.challengeDescription(mission), top + 29, 0xFFE8E1D6);
	}

	private void drawProgressCard(final GuiGraphicsExtractor graphics, final RuletaMisionDiariaPayload status) {
		final int top = this.panelTop + 171;
		graphics.fill(this.contentLeft, top, this.contentRight, top + 74, CARD);
		graphics.fill(this.contentLeft, top, this.contentLeft + 3, top + 74, 0xFF278B91);
		final String heading = RuletaText.choose("TU PROGRESO", "YOUR PROGRESS");
		graphics.text(this.font, Component.literal(heading).withStyle(style -> style.withBold(true)), this.contentLeft + 12, top + 9, 0xFFE4D8C8);
		// Once completed, the label replaces the counter whatever the progress and goal values
		// are.
		final String progressText = status.completed()
				? RuletaText.choose("COMPLETADA", "COMPLETED")
				: status.progress() + " / " + status.goal();
		graphics.text(
				this.font,
				Component.literal(progressText),
				this.contentRight - this.font.width(progressText) - 12,
				top + 9,
				status.completed() ? GOLD : 0xFFFFFFFF);

		final int barLeft = this.contentLeft + 12;
		final int barRight = this.contentRight - 12;
		final int barTop = top + 34;
		graphics.fill(barLeft, barTop, barRight, barTop + 9, 0xFF35313B);
		// A goal of zero or less gives an empty bar and avoids dividing by zero. The ratio is
		// clamped to [0, 1] so progress above the goal cannot run past the track. Example:
		// progress 7, goal 20, track 300 px gives 0.35 and a 105 px fill.
		final double progress = status.goal() <= 0 ? 0.0D
				: Math.max(0.0D, Math.min(1.0D, (double) status.progress() / (double) status.goal()));
		final int filledRight = barLeft + (int) Math.round((barRight - barLeft) * progress);
		// Skipped when the fill rounds to zero width, for example at progress 0.
		if (filledRight > barLeft) {
			graphics.fill(barLeft, barTop, filledRight, barTop + 9, status.completed() ? GOLD : CYAN);
			// A translucent 2 px strip over the top of the fill acts as a highlight.
			graphics.fill(barLeft, barTop, filledRight, barTop + 2, 0x80FFFFFF);
		}
		final String personal = RuletaText.choose(
				"El avance se registra por jugador.",
				"Progress is tracked separately for each player.");
		graphics.text(this.font, Component.literal(personal), this.contentLeft + 12, top + 53, 0xFFBDB4A8);
	}

	private void drawRewardCard(final GuiGraphicsExtractor graphics, final RuletaMisionDiariaPayload status) {
		final int top = this.panelTop + 254;
		graphics.fill(this.contentLeft, top, this.contentRight, top + 40, 0xC9262220);
		graphics.fill(this.contentLeft, top, this.contentLeft + 3, top + 40, GOLD);
		graphics.item(new ItemStack(Items.ENDER_CHEST), this.contentLeft + 11, top + 11);
		// The reward text depends only on the completed flag; the reward itself is never named.
		final String message = status.completed()
				? RuletaText.choose("¡Misión completada! Tu recompensa fue entregada.", "Mission complete! Your reward has been delivered.")
				: RuletaText.choose("Recompensa sorpresa", "Surprise reward");
		graphics.text(this.font, Component.literal(message).withStyle(style -> style.withBold(true)), this.contentLeft + 34, top + 14, GOLD);
	}

	private void drawWrapped(final GuiGraphicsExtractor graphics, final String text, final int y, final int color) {
		// The wrap width leaves 12 px of padding on each side of the content area; Math.max keeps
		// it at least 1 on very narrow panels.
		final List<FormattedCharSequence> lines = this.font.split(Component.literal(text), Math.max(1, this.contentRight - this.contentLeft - 24));
		// At most three lines are drawn, 11 px apart, so the text ends inside the 76 px objective
		// card; any further lines are dropped.
		for (int line = 0; line < lines.size() && line < 3; line++) {
			graphics.text(this.font, lines.get(line), this.contentLeft + 12, y + line * 11, color);
		}
	}

	/**
	 * Five daily missions get their own tool or food icon; any other value falls back to a
	 * writable book.
	 */
	private static Item missionIcon(final RuletaDesafio mission) {
		return switch (mission) {
			case MISION_CAZA -> Items.IRON_SWORD;
			case MISION_MINERIA -> Items.IRON_PICKAXE;
			case MISION_MADERA -> Items.IRON_AXE;
			case MISION_CULTIVO -> Items.DIAMOND_HOE;
			case MISION_ANIMALES -> Items.COOKED_BEEF;
			default -> Items.WRITABLE_BOOK;
		};
	}

	/**
	 * A past expiry clamps to zero and reads "0 h 0 min". Example: 5,400,001 ms left gives 1 hour,
	 * then (1,800,001 + 59,999) / 60,000 = 31, so "1 h 31 min". 3,599,500 ms gives 0 hours and 60
	 * minutes, which rolls over to "1 h 0 min".
	 */
	private static String remainingTime(final long expiresAtMillis) {
		final long remainingMillis = Math.max(0L, expiresAtMillis - System.currentTimeMillis());
		long hours = remainingMillis / 3_600_000L;
		// Minutes are rounded up; a full 60 rolls over into the next hour.
		long minutes = ((remainingMillis % 3_600_000L) + 59_999L) / 60_000L;
		if (minutes == 60L) {
			hours++;
			minutes = 0L;
		}
		return hours + " h " + minutes + " min";
	}

	@Override
	public void onClose() {
		// Closing returns to the screen that opened this one instead of leaving the menu.
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false means the screen is not treated as a pause screen.
		return false;
	}
}
