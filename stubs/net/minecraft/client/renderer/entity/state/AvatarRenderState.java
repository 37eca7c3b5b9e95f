// Stand-in for Minecraft's AvatarRenderState: a player's (avatar's) pose for a frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
    public String name = "";
    public boolean isSpectator;
}
