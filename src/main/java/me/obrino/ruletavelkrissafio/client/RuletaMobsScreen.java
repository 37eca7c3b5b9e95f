/*
 * Shows the roulette's introduced custom mobs as stacked cards, one for each RuletaMob constant
 * whose id is in the unlocked id list passed to the constructor. The list is copied at
 * construction, so later changes by the caller do not show here. init sizes and centers the panel
 * and places a centered back button. extractBackground draws the frame, then either an empty-state
 * message or, in enum order, cards with an icon, translated name and up to three description
 * lines.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.Arrays;
import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaMob;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RuletaMobsScreen extends Screen {
	private static final int CYAN = 0xFF35D6D0;
	private static final int GOLD = 0xFFFFD45A;
	private static final int CARD = 0xD91D1B23;

	private final Screen parent;
	private final List<String> unlockedMobIds;
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;

	public RuletaMobsScreen(final Screen parent, final List<String> unlockedMobIds) {
		super(Component.literal(RuletaText.choose("Mobs añadidos", "Introduced mobs")));
		this.parent = parent;
		// List.copyOf takes a snapshot that cannot be changed, and it rejects null elements.
		this.unlockedMobIds = List.copyOf(unlockedMobIds);
	}

	@Override
	protected void init() {
		// Width is capped at 440 and leaves 12 px margins on narrower windows.
		this.panelWidth = Math.min(440, Math.max(1, this.width - 24));
		// At least 270 high, so both 82 px cards fit above the limit 48 px from the bottom.
		this.panelHeight = Math.min(290, Math.max(270, this.height - 20));
		this.panelLeft = (this.width - this.panelWidth) / 2;
		this.panelTop = (this.height - this.panelHeight) / 2;
		// The button is up to 260 px wide, stays 16 px inside each panel side, and is centered on
		// the screen.
		final int buttonWidth = Math.min(260, this.panelWidth - 32);
		this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(RuletaText.choose("VOLVER", "BACK")), button -> this.onClose())
				.bounds((this.width - buttonWidth) / 2, this.panelTop + this.panelHeight - 34, buttonWidth, 20)
				.build());
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaTicks) {
		super.extractBackground(graphics, mouseX, mouseY, deltaTicks);
		graphics.fill(0, 0, this.width, this.height, 0xA9000000);
		graphics.fill(this.panelLeft + 4, this.panelTop + 5, this.panelLeft + this.panelWidth + 4, this.panelTop + this.panelHeight + 5, 0x90000000);
		graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, 0xF0121119);
		graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4, this.panelTop + 3, CYAN);
		graphics.fill(this.panelLeft + 1, this.panelTop + 4, this.panelLeft + 3, this.panelTop + this.panelHeight - 4, GOLD);
		graphics.fill(this.panelLeft + this.panelWidth - 3, this.panelTop + 4, this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 4, GOLD);
		graphics.centeredText(
				this.font,
				Component.literal(RuletaText.choose("MOBS AÑADIDOS", "INTRODUCED MOBS")).withStyle(style -> style.withBold(true)),
				this.width / 2,
				this.panelTop + 20,
				CYAN);

		// Cards follow enum declaration order, not the order of the unlocked list. Repeated ids do
		// not duplicate a card, and ids matching no constant are ignored.
		final List<RuletaMob> introduced = Arrays.stream(RuletaMob.values())
				.filter(mob -> this.unlockedMobIds.contains(mob.id()))
				.toList();
		if (introduced.isEmpty()) {
			graphics.centeredText(
					this.font,
					Component.literal(RuletaText.choose(
							"La ruleta todavía no ha añadido mobs nuevos.",
							"The roulette has not introduced any new mobs yet.")),
					this.width / 2,
					this.panelTop + 92,
					0xFFE4D8C8);
			return;
		}

		// The first card starts 48 px below the panel top, under the title.
		int top = this.panelTop + 48;
		for (final RuletaMob mob : introduced) {
			// A card ends either 82 px down or 48 px above the panel bottom, whichever comes
			// first, so it stays clear of the back button.
			final int cardBottom = Math.min(this.panelTop + this.panelHeight - 48, top + 82);
			graphics.fill(this.panelLeft + 16, top, this.panelLeft + this.panelWidth - 16, cardBottom, CARD);
			graphics.fill(this.panelLeft + 16, top, this.panelLeft + 19, cardBottom, GOLD);
			// The switch has no default, so a new RuletaMob constant needs its own icon case here
			// before this compiles.
			final ItemStack stack = switch (mob) {
				case BOMBA_VOLADORA -> new ItemStack(Items.TNT);
				case CREEPER_TINTA -> new ItemStack(Items.CREEPER_HEAD);
			};
			graphics.item(stack, this.panelLeft + 28, top + 8);
			graphics.text(this.font, Component.translatable(mob.nameTranslationKey()).withStyle(style -> style.withBold(true)), this.panelLeft + 52, top + 10, GOLD);
			// Wrapping at panelWidth - 64 keeps lines that start 30 px in clear of the card's
			// right edge.
			final List<FormattedCharSequence> lines = this.font.split(Component.translatable(mob.descriptionTranslationKey()), this.panelWidth - 64);
			for (int line = 0; line < lines.size() && line < 3; line++) {
				graphics.text(this.font, lines.get(line), this.panelLeft + 30, top + 32 + line * 12, 0xFFE8E1D6);
			}
			// The next card starts 10 px lower. Example with a 290 px panel: cards run 48–130 and
			// 140–222 below the top, and the limit is 242. With 270 the limit is 222, and the
			// second card ends exactly on it.
			top = cardBottom + 10;
		}
	}

	@Override
	public void onClose() {
		// Closing returns to the parent screen.
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
