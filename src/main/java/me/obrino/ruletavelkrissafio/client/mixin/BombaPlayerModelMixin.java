/*
 * After PlayerModel finishes its normal animation setup, sets both arms to a fixed raised pose
 * whenever BombaPose reports something attached at the render state's position. The arm parts are
 * reached by casting the model to HumanoidModelArmsAccessor.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import me.obrino.ruletavelkrissafio.client.BombaPose;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
abstract class BombaPlayerModelMixin {

	/**
	 * Running at the tail means these rotations overwrite whatever the regular animation set on
	 * the arms for this frame.
	 */
	@Inject(
		method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
		at = @At("TAIL")
	)
	private void ruletavelkrissafio$poseArmsHoldingBomb(AvatarRenderState state, CallbackInfo callback) {
		if (!BombaPose.isAttached(state.x, state.y, state.z)) {
			return;
		}

		HumanoidModelArmsAccessor arms = (HumanoidModelArmsAccessor) this;
		ModelPart rightArm = arms.ruletavelkrissafio$getRightArm();
		ModelPart leftArm = arms.ruletavelkrissafio$getLeftArm();

		// Angles are in radians: -1.15 is about 66 degrees on xRot for both arms, while the yRot
		// and zRot values are mirrored with opposite signs on the right and left arm.
		rightArm.xRot = -1.15F;
		leftArm.xRot = -1.15F;
		rightArm.yRot = -0.18F;
		leftArm.yRot = 0.18F;
		rightArm.zRot = -0.14F;
		leftArm.zRot = 0.14F;
	}
}
