/*
 * After LevelRenderer extracts the level render state each frame, passes the cloud colour through
 * RuletaVelkrissafioClient.tintSkyColor and stores the result back. The colour computed by the
 * usual extraction is the input to the tint.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.RuletaVelkrissafioClient;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
abstract class RuletaRedCloudsMixin {
	@Shadow
	@Final
	private LevelRenderState levelRenderState;

	@Inject(method = "extractLevel", at = @At("TAIL"))
	private void ruletavelkrissafio$tintRedClouds(
		DeltaTracker deltaTracker,
		Camera camera,
		float partialTick,
		CallbackInfo callback
	) {
		// Injecting at the tail means cloudColor already holds this frame's value when it is read
		// and replaced.
		this.levelRenderState.cloudColor = RuletaVelkrissafioClient.tintSkyColor(this.levelRenderState.cloudColor);
	}
}
