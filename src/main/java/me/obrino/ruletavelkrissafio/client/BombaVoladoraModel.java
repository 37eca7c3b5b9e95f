package me.obrino.ruletavelkrissafio.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model of the flying bomb: an 8-pixel block (half a block, like its hitbox) with a fuse on top and two
 * flapping wings. It builds its own parts, so no model layer has to be registered. Texture 32x32: body
 * at (0, 0), fuse at (0, 16), wings at (8, 16).
 */
final class BombaVoladoraModel extends EntityModel<BombaVoladoraRenderState> {
    private final ModelPart body;
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    /**
     * The child names must match those given in createBodyLayer, or getChild fails when the model
     * is built.
     */
    BombaVoladoraModel() {
        super(createBodyLayer().bakeRoot());
        this.body = root.getChild("body");
        this.rightWing = body.getChild("right_wing");
        this.leftWing = body.getChild("left_wing");
    }

    static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body sits on the ground: y 16..24 in model pixels is the bottom half-block.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        // The fuse spans y -11..-8, so it stands centred on the body's top face at y -8.
        body.addOrReplaceChild("fuse",
                CubeListBuilder.create().texOffs(0, 16).addBox(-0.5F, -11.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        // Each wing hinges on a side face (x -4 or 4), 2 pixels below the top. The left one is
        // mirrored so both wings share the texture at (8, 16).
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(8, 16).addBox(-6.0F, 0.0F, -2.0F, 6.0F, 1.0F, 4.0F),
                PartPose.offset(-4.0F, -6.0F, 0.0F));
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(8, 16).mirror().addBox(0.0F, 0.0F, -2.0F, 6.0F, 1.0F, 4.0F),
                PartPose.offset(4.0F, -6.0F, 0.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(BombaVoladoraRenderState state) {
        super.setupAnim(state);
        // Wings beat about three times a second; the body bobs gently and turns with the mob.
        float flap = (float) Math.sin(state.ageInTicks * 0.95F) * 0.55F;
        rightWing.zRot = flap;
        // The signs are opposite so both wing tips rise and fall together instead of tilting the
        // same way.
        leftWing.zRot = -flap;
        // super.setupAnim must run first: the += adds to the reset pose. This bob is ±0.6 pixel
        // with a period of 2π / 0.2 ≈ 31 ticks.
        body.y += (float) Math.sin(state.ageInTicks * 0.2F) * 0.6F;
        // bodyRot is in degrees, while ModelPart rotations are in radians.
        body.yRot = state.bodyRot * ((float) Math.PI / 180.0F);
    }
}
