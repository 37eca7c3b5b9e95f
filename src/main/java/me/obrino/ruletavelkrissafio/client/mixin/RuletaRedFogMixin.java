/*
 * Hooks the return of FogRenderer.setupFog and hands the computed FogData to
 * RuletaVelkrissafioClient.tintRedFog. The return value itself is not replaced, so any tint must
 * change that object in place. Fog seen from inside water, lava or powder snow is skipped.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.RuletaVelkrissafioClient;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
abstract class RuletaRedFogMixin {

	@Inject(
		method = "setupFog",
		at = @At("RETURN")
	)
	private void ruletavelkrissafio$tintAtmosphericFog(
		Camera camera,
		int renderDistanceChunks,
		DeltaTracker deltaTracker,
		float partialTicks,
		ClientLevel level,
		CallbackInfoReturnable<FogData> callback
	) {
		FogType fogType = camera.getFluidInCamera();
		// Any other fog type, for example the camera in open air, falls through to the tint.
		if (fogType == FogType.WATER || fogType == FogType.LAVA || fogType == FogType.POWDER_SNOW) {
			return;
		}

		RuletaVelkrissafioClient.tintRedFog(callback.getReturnValue());
	}
}
