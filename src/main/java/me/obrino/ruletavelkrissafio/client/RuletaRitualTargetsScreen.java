/*
 * Shows a paged list of ritual targets, six per page, each as a button. Choosing one sends a start
 * payload with that target's UUID and closes the screen. init() builds the buttons for the current
 * page only, and the arrow buttons change the page and call rebuildWidgets, which runs init again
 * with the page clamped. The game keeps running while the screen is open.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaRitualStartPayload;
import me.obrino.ruletavelkrissafio.RuletaRitualTargetsPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RuletaRitualTargetsScreen extends Screen {
	private static final int PAGE_SIZE = 6;
	private final List<RuletaRitualTargetsPayload.Target> targets;
	private int page;
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;

	public RuletaRitualTargetsScreen(List<RuletaRitualTargetsPayload.Target> targets) {
		super(Component.translatable("screen.ruleta_velkrissafio.ritual_targets.title"));
		// The copy keeps paging stable even if the caller's list changes afterwards.
		this.targets = List.copyOf(targets);
	}

	@Override
	protected void init() {
		panelWidth = Math.min(340, Math.max(1, width - 20));
		// At least 236 high, so six rows (56 + 6 * 25) end above Cancel, 30 from the bottom.
		panelHeight = Math.min(280, Math.max(236, height - 20));
		panelLeft = (width - panelWidth) / 2;
		panelTop = (height - panelHeight) / 2;
		// Ceiling division: for example, 13 targets give 3 pages. An empty list still gives one
		// page, holding only Cancel.
		int pageCount = Math.max(1, (targets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// Clamping makes '<' on the first page and '>' on the last page fall back to the nearest
		// valid page after rebuild.
		page = Math.max(0, Math.min(page, pageCount - 1));
		int first = page * PAGE_SIZE;
		int last = Math.min(targets.size(), first + PAGE_SIZE);
		// Row buttons are 20 high with a 25-pixel pitch, starting 56 below the panel top.
		for (int index = first; index < last; index++) {
			RuletaRitualTargetsPayload.Target target = targets.get(index);
			int row = index - first;
			addRenderableWidget(RuletaStyledButton.styledBuilder(Component.translatable(
					"screen.ruleta_velkrissafio.ritual_targets.select", target.name()), button -> selectTarget(target.uuid()))
					.bounds(panelLeft + 16, panelTop + 56 + row * 25, panelWidth - 32, 20)
					.build());
		}
		addRenderableWidget(RuletaStyledButton.styledBuilder(Component.translatable("gui.cancel"), button -> onClose())
				.bounds(panelLeft + 16, panelTop + panelHeight - 30, panelWidth - 32, 20)
				.build());
		// The arrows exist only when there is more than one page; each one changes the page and
		// rebuilds all buttons.
		if (pageCount > 1) {
			addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal("<"), button -> {
				page--;
				rebuildWidgets();
			}).bounds(panelLeft + panelWidth - 54, panelTop + 30, 18, 18).build());
			addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(">"), button -> {
				page++;
				rebuildWidgets();
			}).bounds(panelLeft + panelWidth - 32, panelTop + 30, 18, 18).build());
		}
	}

	/**
	 * Sends the choice and closes the screen in one step, so a target can be chosen at most once
	 * per opening.
	 */
	private void selectTarget(String targetUuid) {
		ClientPlayNetworking.send(new RuletaRitualStartPayload(targetUuid));
		minecraft.setScreen(null);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractBackground(graphics, mouseX, mouseY, delta);
		// Dims the world behind the panel, then draws the panel, its gold top strip, the title and
		// the description.
		graphics.fill(0, 0, width, height, 0xA9000000);
		graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xF0121119);
		graphics.fill(panelLeft + 4, panelTop, panelLeft + panelWidth - 4, panelTop + 3, 0xFFFFD45A);
		graphics.centeredText(font, Component.translatable("screen.ruleta_velkrissafio.ritual_targets.title"), width / 2, panelTop + 12, 0xFFFFD45A);
		graphics.centeredText(font, Component.translatable("screen.ruleta_velkrissafio.ritual_targets.description"), width / 2, panelTop + 34, 0xFFF4EBDD);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(null);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
