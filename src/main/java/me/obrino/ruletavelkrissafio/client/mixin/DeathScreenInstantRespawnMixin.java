/*
 * Outside hardcore mode, replaces the death screen with an immediate respawn. init is skipped so
 * no buttons are built, and the first tick requests the respawn and closes the screen. Hardcore
 * worlds keep the usual screen.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DeathScreen.class)
abstract class DeathScreenInstantRespawnMixin {
	@Shadow
	@Final
	private boolean hardcore;

	@Shadow
	@Final
	private LocalPlayer player;

	/**
	 * Stops a second respawn request if tick runs again before the screen is closed.
	 */
	@Unique
	private boolean ruletavelkrissafio$respawnRequested;

	@Inject(method = "init", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$hideDeathButtons(CallbackInfo callback) {
		if (!this.hardcore) {
			callback.cancel();
		}
	}

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$respawnImmediately(CallbackInfo callback) {
		if (this.hardcore) {
			return;
		}

		// Cancelling every non-hardcore tick keeps the usual screen logic from running on a screen
		// whose init was skipped.
		callback.cancel();
		if (this.ruletavelkrissafio$respawnRequested) {
			return;
		}

		this.ruletavelkrissafio$respawnRequested = true;
		this.player.respawn();
		Minecraft.getInstance().setScreen(null);
	}
}
