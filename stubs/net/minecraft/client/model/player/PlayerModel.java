// Stand-in for Minecraft's PlayerModel: the humanoid model posed for a player (avatar) each frame.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public PlayerModel() {
        super(LayerDefinition.create(HumanoidModel.createMesh(), 64, 64).bakeRoot());
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
    }
}
