/*
 * Exposes HumanoidModel's rightArm and leftArm parts through prefixed getters, so other mixins can
 * cast a model to this interface and set arm rotations directly.
 */
package me.obrino.ruletavelkrissafio.client.mixin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(HumanoidModel.class)
public interface HumanoidModelArmsAccessor {
    @Accessor("rightArm")
    ModelPart ruletavelkrissafio$getRightArm();

    @Accessor("leftArm")
    ModelPart ruletavelkrissafio$getLeftArm();
}
