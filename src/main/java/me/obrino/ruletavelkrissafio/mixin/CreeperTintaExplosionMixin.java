package me.obrino.ruletavelkrissafio.mixin;

import me.obrino.ruletavelkrissafio.CreeperTinta;
import me.obrino.ruletavelkrissafio.RuletaMobs;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin para aplicar el efecto de tinta cuando explota un CreeperTinta.
 */
@Mixin(Creeper.class)
abstract class CreeperTintaExplosionMixin {

	/**
	 * Hook antes de la explosión para aplicar el efecto de tinta.
	 */
	@Inject(method = "explodeCreeper", at = @At("HEAD"))
	private void ruleta$applyInkBeforeExplosion(CallbackInfo ci) {
		// Runs at HEAD, so the ink effect is applied before the creeper explodes and is removed.
		if ((Object) this instanceof CreeperTinta creeperTinta) {
			RuletaMobs.applyInkFromExplosion(creeperTinta);
		}
	}
}
