/*
 * Server-side jump block: a ServerPlayer that RuletaMobs reports as having a bomb attached cannot
 * jump. The check runs at the head of jumpFromGround.
 */
package me.obrino.ruletavelkrissafio.mixin;

import me.obrino.ruletavelkrissafio.RuletaMobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class BombaJumpMixin {

	@Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
	private void ruletavelkrissafio$preventJumpWhileHeld(CallbackInfo callback) {
		// Non-player entities fail the pattern match and jump normally.
		if ((Object) this instanceof ServerPlayer player && RuletaMobs.isBombAttachedTo(player)) {
			callback.cancel();
		}
	}
}
