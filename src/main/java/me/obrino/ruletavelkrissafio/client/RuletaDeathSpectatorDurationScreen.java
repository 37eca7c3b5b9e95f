/*
 * Lets the player type how many minutes dead players stay in spectator mode, check the value, and
 * send it to the server. init builds the number box, filled with the text typed so far or with the
 * current duration known to the client. The responder keeps the typed text in durationValue, so a
 * rebuild such as a resize does not lose it. extractBackground recomputes the same panel geometry
 * to draw the frame and the outline around the box. saveDuration either sets a status line shown
 * in red or sends the payload and returns to the parent screen.
 */
package me.obrino.ruletavelkrissafio.client;

import me.obrino.ruletavelkrissafio.RuletaDeathSpectatorDurationPayload;
import me.obrino.ruletavelkrissafio.RuletaServerConfig;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lets the player set how many minutes dead players stay in spectator mode. */
public final class RuletaDeathSpectatorDurationScreen extends Screen {
	private static final int PANEL_WIDTH = 420;
	private final Screen parent;
	private EditBox durationInput;
	/**
	 * Last text typed into the box; empty means the box is filled from the client's current
	 * duration.
	 */
	private String durationValue = "";
	/**
	 * Validation error shown under the current value; empty means nothing is shown.
	 */
	private String statusMessage = "";

	public RuletaDeathSpectatorDurationScreen(Screen parent) {
		super(Component.literal(RuletaText.choose(
				"Duración del modo espectador", "Death spectator duration")));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// extractBackground repeats these formulas, so any change here must be made there too, or
		// the drawn frame will not line up with the widgets.
		int panelWidth = Math.max(1, Math.min(PANEL_WIDTH, width - 24));
		int inputWidth = Math.min(180, panelWidth - 32);
		int centerX = width / 2;
		// Centers a panel 204 pixels tall, but never closer than 8 pixels to the top of the
		// window.
		int panelTop = Math.max(8, (height - 204) / 2);
		int inputY = panelTop + 81;

		durationInput = new EditBox(font, centerX - inputWidth / 2, inputY, inputWidth, 20,
				Component.literal(RuletaText.choose("Minutos", "Minutes")));
		// Four characters are enough for the largest value the hint shows, 1440.
		durationInput.setMaxLength(4);
		// On the first init, or when the box was emptied, the field is refilled from the client's
		// current duration.
		durationInput.setValue(durationValue.isEmpty()
				? Integer.toString(RuletaVelkrissafioClient.deathSpectatorDurationMinutes())
				: durationValue);
		durationInput.setHint(Component.literal("1-1440"));
		durationInput.setResponder(value -> durationValue = value);
		addRenderableWidget(durationInput);

		// Two buttons with an 8-pixel gap, centered as a pair: with a 420-wide panel each is 150
		// wide, the left one starting 154 pixels left of center.
		int buttonWidth = Math.min(150, (panelWidth - 40) / 2);
		int gap = 8;
		int buttonsLeft = centerX - buttonWidth - gap / 2;
		int buttonsY = panelTop + 170;

		addRenderableWidget(RuletaStyledButton.styledBuilder(
						Component.literal(RuletaText.choose("VOLVER", "BACK")),
						button -> minecraft.setScreen(parent))
				.bounds(buttonsLeft, buttonsY, buttonWidth, 20).build());
		addRenderableWidget(RuletaStyledButton.styledBuilder(
						Component.literal(RuletaText.choose("GUARDAR", "SAVE")),
						button -> saveDuration())
				.bounds(buttonsLeft + buttonWidth + gap, buttonsY, buttonWidth, 20).build());
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		int panelWidth = Math.max(1, Math.min(PANEL_WIDTH, width - 24));
		int left = (width - panelWidth) / 2;
		int top = Math.max(8, (height - 204) / 2);

		graphics.fill(0, 0, width, height, 0xE80B0911);
		graphics.fill(left, top, left + panelWidth, top + 204, 0xF0121119);
		graphics.fill(left + 1, top + 4, left + 2, top + 200, 0xFFA8792E);
		graphics.fill(left + panelWidth - 2, top + 4, left + panelWidth - 1, top + 200, 0xFFA8792E);
		graphics.fill(left + 4, top, left + panelWidth - 4, top + 3, 0xFFFFD45A);
		graphics.fill(left + 18, top + 35, left + panelWidth - 18, top + 36, 0x80714318);

		// Mirrors the box position from init, so the outlines drawn below surround the EditBox.
		int inputWidth = Math.min(180, panelWidth - 32);
		int inputLeft = width / 2 - inputWidth / 2;
		int inputTop = top + 81;
		// A dark 2-pixel ring with a 1-pixel gold ring inside it forms the box border.
		graphics.fill(inputLeft - 2, inputTop - 2, inputLeft + inputWidth + 2,
				inputTop + 22, 0xFF09080B);
		graphics.fill(inputLeft - 1, inputTop - 1, inputLeft + inputWidth + 1,
				inputTop + 21, 0xFF9A7135);

		graphics.centeredText(font, Component.literal(RuletaText.choose(
						"MODO ESPECTADOR AL MORIR", "SPECTATOR MODE AFTER DEATH"))
				.withStyle(style -> style.withBold(true)), width / 2, top + 19, 0xFFFFD45A);
		graphics.centeredText(font, RuletaText.choose(
				"Duración para los jugadores que mueran",
				"How long players remain in spectator after dying"), width / 2, top + 45, 0xFFE8E1D6);
		graphics.centeredText(font, RuletaText.choose(
				"También actualiza a quienes ya están esperando.",
				"Also updates players already waiting."), width / 2, top + 61, 0xFFBEB5C9);
		// Shows the duration the client currently knows, not the text typed in the box.
		graphics.centeredText(font, Component.literal(RuletaText.choose(
						"ACTUAL: " + RuletaVelkrissafioClient.deathSpectatorDurationMinutes() + " MIN",
						"CURRENT: " + RuletaVelkrissafioClient.deathSpectatorDurationMinutes() + " MIN")),
				width / 2, top + 111, 0xFFFFD58A);
		if (!statusMessage.isEmpty()) {
			graphics.centeredText(font, Component.literal(statusMessage), width / 2,
					top + 148, 0xFFFF7777);
		}
	}

	private void saveDuration() {
		final int minutes;
		try {
			// Fails on empty text or any non-digit character. A negative number parses and is then
			// caught by the range check.
			minutes = Integer.parseInt(durationInput.getValue());
		} catch (NumberFormatException exception) {
			statusMessage = RuletaText.choose("Escribe un número válido de minutos.",
					"Enter a valid number of minutes.");
			return;
		}
		// The bounds come from the server config constants, so the client rejects out-of-range
		// values before sending.
		if (minutes < RuletaServerConfig.MIN_DEATH_SPECTATOR_DURATION_MINUTES
				|| minutes > RuletaServerConfig.MAX_DEATH_SPECTATOR_DURATION_MINUTES) {
			statusMessage = RuletaText.choose(
					"El tiempo debe estar entre 1 y 1440 minutos.",
					"Duration must be between 1 and 1440 minutes.");
			return;
		}
		// Without a connection there is nowhere to send the payload, so the screen stays open with
		// a message.
		if (minecraft.getConnection() == null) {
			statusMessage = RuletaText.choose("No hay conexión con un servidor.",
					"Not connected to a server.");
			return;
		}
		ClientPlayNetworking.send(new RuletaDeathSpectatorDurationPayload(minutes));
		// The screen returns to its parent as soon as the payload is sent.
		minecraft.setScreen(parent);
	}

	@Override
	public void onClose() {
		// Escape acts like the back button; any typed text or status message is lost with the
		// screen.
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
