// Stand-in for Minecraft's CreeperModel: head, body and four legs stepping as it walks.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;

public class CreeperModel extends EntityModel<CreeperRenderState> {
    private final ModelPart head;
    private final ModelPart[] legs = new ModelPart[4];

    public CreeperModel() {
        super(createBodyLayer().bakeRoot());
        head = root.getChild("head");
        for (int i = 0; i < legs.length; i++) {
            legs[i] = root.getChild("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8), PartPose.offset(0, 6, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4), PartPose.offset(0, 6, 0));
        for (int i = 0; i < 4; i++) {
            root.addOrReplaceChild("leg" + i, CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 6, 4),
                    PartPose.offset(i % 2 == 0 ? -2 : 2, 18, i < 2 ? 4 : -4));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(CreeperRenderState state) {
        super.setupAnim(state);
        // Only yaw is applied here; the game's creeper model also pitches the head from the
        // state's xRot.
        head.yRot = state.yRot * ((float) Math.PI / 180.0F);
        float step = (float) Math.cos(state.walkAnimationPos * 0.6662F) * 1.4F * state.walkAnimationSpeed;
        for (int i = 0; i < legs.length; i++) {
            legs[i].xRot = (i == 0 || i == 3) ? step : -step;
        }
    }
}
