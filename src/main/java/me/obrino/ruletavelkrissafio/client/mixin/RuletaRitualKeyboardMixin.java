/*
 * While RuletaRitualOverlay reports active, drops keyboard input in KeyboardHandler before it
 * reaches key bindings, screens or chat. Key presses and typed characters come in through separate
 * methods, so each has its own hook.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.RuletaRitualOverlay;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
abstract class RuletaRitualKeyboardMixin {

	@Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$blockKeyBindings(long window, int action, KeyEvent event, CallbackInfo callback) {
		if (RuletaRitualOverlay.isActive()) {
			callback.cancel();
		}
	}

	/**
	 * Without this hook, characters would still reach a text field even with keyPress cancelled.
	 */
	@Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$blockChatInput(long window, CharacterEvent event, CallbackInfo callback) {
		if (RuletaRitualOverlay.isActive()) {
			callback.cancel();
		}
	}
}
