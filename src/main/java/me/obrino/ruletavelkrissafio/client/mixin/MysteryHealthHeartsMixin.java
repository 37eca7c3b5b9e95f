/*
 * Mixin into the in-game HUD that swaps the heart row for one red question mark while the client
 * reports mystery health as active. The mark is drawn at the hearts' own x and y, and then the
 * vanilla hearts method is cancelled; when the flag is off the method runs unchanged.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.client.RuletaVelkrissafioClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
abstract class MysteryHealthHeartsMixin {

	/**
	 * Injecting at HEAD with cancellable lets callback.cancel() skip the whole method, so none of
	 * the hearts it would draw appear, absorption included.
	 */
	@Inject(method = "extractHearts", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$hideHeartsDuringMysteryHealth(
		GuiGraphicsExtractor graphics,
		Player player,
		int x,
		int y,
		int rowHeight,
		int regenIndex,
		float maxHealth,
		int health,
		int displayHealth,
		int absorption,
		boolean blinking,
		CallbackInfo callback
	) {
		// vida_desconocida hides how much health is left: a question mark stands where the hearts
		// would be drawn. The health itself is untouched.
		if (RuletaVelkrissafioClient.isMysteryHealthActive()) {
			graphics.text(Minecraft.getInstance().font, "?", x, y, RuletaColor.ROJA.notificationArgb());
			callback.cancel();
		}
	}
}
