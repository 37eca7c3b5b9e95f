package me.obrino.ruletavelkrissafio.mixin;

import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaEfectos;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(FoodData.class)
public abstract class UhcNaturalRegenerationMixin {

	/**
	 * Only the isHurt() call inside FoodData.tick is replaced. Outside UHC it returns exactly what
	 * isHurt() says.
	 */
	@Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;isHurt()Z"))
	private boolean ruletavelkrissafio$blockNaturalRegenerationDuringUhc(ServerPlayer player) {
		// While UHC runs, food sees no wound to heal, so it neither heals nor costs exhaustion for
		// it. Effects, totems and the mod's own heals are unchanged.
		return player.isHurt() && !RuletaEfectos.isChallengeActive(RuletaDesafio.UHC);
	}
}
