/*
 * Lists players online on the client's connection as buttons, six per page, sorted by name without
 * regard to case. Picking one opens RuletaRetosScreen with RuletaColor.MORADA, this screen as the
 * parent, and that player's UUID string and name. Each init reloads the list from the connection,
 * and that includes the page changes done through rebuildWidgets. The current page is then clamped
 * to the new page count. With no connection the list keeps its previous contents, which are empty
 * on the first init.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaColor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RuletaPenaltyTargetsScreen extends Screen {
	private static final int PAGE_SIZE = 6;
	private final Screen parent;
	/**
	 * Starts empty, so the "no players" subtitle shows until a connection supplies players.
	 */
	private List<Target> targets = List.of();
	/**
	 * The page is not reset in init, so it survives rebuildWidgets and window resizes.
	 */
	private int page;
	private int panelLeft, panelTop, panelWidth, panelHeight;

	public RuletaPenaltyTargetsScreen(final Screen parent) {
		super(Component.literal(RuletaText.choose("ELIGE UN JUGADOR", "SELECT A PLAYER")));
		this.parent = parent;
	}

	@Override
	protected void init() {
		this.panelWidth = Math.min(360, Math.max(1, this.width - 20));
		// Height stays between 160 and 300 px.
		this.panelHeight = Math.min(300, Math.max(160, this.height - 20));
		this.panelLeft = (this.width - this.panelWidth) / 2;
		this.panelTop = (this.height - this.panelHeight) / 2;
		// The list is rebuilt only when a connection exists; otherwise the previous targets stay.
		if (this.minecraft.getConnection() != null) {
			final List<Target> loadedTargets = new ArrayList<>();
			this.minecraft.getConnection().getOnlinePlayers().stream()
			.sorted(Comparator.comparing(info -> info.getProfile().name(), String.CASE_INSENSITIVE_ORDER))
			.forEach(info -> loadedTargets.add(new Target(info.getProfile().id().toString(), info.getProfile().name())));
			this.targets = List.copyOf(loadedTargets);
		}
		// Ceiling division with at least one page: 13 players give (13 + 5) / 6 = 3 pages, and 0
		// players give 1.
		final int pageCount = Math.max(1, (this.targets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// The arrow handlers change the page without bounds checks. This clamp pulls the page back
		// into range, so "<" on page 0 stays on page 0, and it also covers a player list that has
		// shrunk.
		this.page = Math.max(0, Math.min(this.page, pageCount - 1));
		// Example: 13 players on page 2 gives first 12 and last 13, so one button is drawn.
		final int first = this.page * PAGE_SIZE;
		final int last = Math.min(this.targets.size(), first + PAGE_SIZE);
		for (int index = first; index < last; index++) {
			final Target target = this.targets.get(index);
			final int row = index - first;
			// Each button passes this screen as the parent, so backing out of the challenge screen
			// returns here; rows sit 26 px apart starting 56 px below the panel top.
			final AbstractWidget button = RuletaStyledButton.styledBuilder(
					Component.literal(target.name()),
					ignored -> this.minecraft.setScreen(new RuletaRetosScreen(RuletaColor.MORADA, this, target.uuid(), target.name())))
					.bounds(this.panelLeft + 16, this.panelTop + 56 + row * 26, this.panelWidth - 32, 20)
					.build();
			this.addRenderableWidget(button);
		}
		this.addRenderableWidget(RuletaStyledButton.styledBuilder(
				Component.literal(RuletaText.choose("VOLVER", "BACK")),
				ignored -> this.onClose())
				.bounds(this.panelLeft + 16, this.panelTop + this.panelHeight - 30, this.panelWidth - 32, 20)
				.build());
		// The page arrows are added only when there is more than one page.
		if (pageCount > 1) {
			this.addRenderableWidget(RuletaStyledButton.styledBuilder(
					Component.literal("<"), ignored -> {
						this.page--;
						// rebuildWidgets clears the widgets and runs init again, which rebuilds
						// the buttons for the new page and reloads the player list.
						this.rebuildWidgets();
					})
					.bounds(this.panelLeft + this.panelWidth - 58, this.panelTop + 31, 20, 18)
					.build());
			this.addRenderableWidget(RuletaStyledButton.styledBuilder(
					Component.literal(">"), ignored -> {
						this.page++;
						this.rebuildWidgets();
					})
					.bounds(this.panelLeft + this.panelWidth - 34, this.panelTop + 31, 20, 18)
					.build());
		}
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaTicks) {
		super.extractBackground(graphics, mouseX, mouseY, deltaTicks);
		graphics.fill(0, 0, this.width, this.height, 0xA9000000);
		graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, 0xF0121119);
		graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4, this.panelTop + 3, 0xFFAA00AA);
		graphics.centeredText(this.font, Component.literal(RuletaText.choose("ELIGE UN JUGADOR", "SELECT A PLAYER")), this.width / 2, this.panelTop + 12, 0xFFFFD45A);
		// The subtitle switches to the "no players" text whenever the loaded list is empty.
		graphics.centeredText(
				this.font,
				this.targets.isEmpty()
						? Component.literal(RuletaText.choose("No hay jugadores conectados.", "No players are online."))
						: Component.literal(RuletaText.choose(
								"Elige quién recibirá la penalización",
								"Choose who will receive the penalty")),
				this.width / 2,
				this.panelTop + 34,
				0xFFF4EBDD);
	}

	@Override
	public void onClose() {
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Holds the player's UUID as a string, along with the profile name used for sorting and button
	 * labels.
	 */
	private record Target(String uuid, String name) {
	}
}
