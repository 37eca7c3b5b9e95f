/*
 * Keeps a server player from starting to sprint while RuletaPenalizaciones records the SIN_CORRER
 * penalty for them. setSprinting is cancelled before it changes any state.
 */
package me.obrino.ruletavelkrissafio.mixin;

import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaPenalizaciones;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class NoSprintPenaltyMixin {

	@Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$blockSprintDuringPenalty(boolean sprinting, CallbackInfo callback) {
		// Stopping a sprint (false) is never blocked. Thanks to short-circuit evaluation, the
		// penalty lookup runs only for server players trying to sprint.
		if (sprinting
			&& (Object) this instanceof ServerPlayer player
			&& RuletaPenalizaciones.hasPenalty(player, RuletaDesafio.SIN_CORRER)
		) {
			callback.cancel();
		}
	}
}
