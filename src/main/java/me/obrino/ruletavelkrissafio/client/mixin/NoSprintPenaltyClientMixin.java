/*
 * Stops the local player from starting to sprint while RuletaVelkrissafioClient reports the
 * no-sprint penalty, the client-side side of the server check in NoSprintPenaltyMixin.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.RuletaVelkrissafioClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class NoSprintPenaltyClientMixin {

	@Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$blockLocalSprintDuringPenalty(boolean sprinting, CallbackInfo callback) {
		// Only calls with sprinting true are cancelled, so leaving sprint still works during the
		// penalty.
		if (sprinting && (Object) this instanceof LocalPlayer && RuletaVelkrissafioClient.isNoSprintPenaltyActive()) {
			callback.cancel();
		}
	}
}
