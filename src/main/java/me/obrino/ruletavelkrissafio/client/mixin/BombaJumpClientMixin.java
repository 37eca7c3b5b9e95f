/*
 * Cancels a jump at the start of LivingEntity.jumpFromGround for the client's own player while
 * RuletaBombaOverlay reports active, so the client does not predict that jump.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.RuletaBombaOverlay;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class BombaJumpClientMixin {

	@Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$preventPredictedJumpWhileHeld(CallbackInfo callback) {
		// Only the local player is matched, so other living entities on the client still jump
		// normally.
		if ((Object) this instanceof LocalPlayer && RuletaBombaOverlay.isActive()) {
			callback.cancel();
		}
	}
}
