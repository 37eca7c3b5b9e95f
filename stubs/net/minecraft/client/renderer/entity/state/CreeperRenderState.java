// Stand-in for Minecraft's CreeperRenderState: a creeper's pose for a frame.
package net.minecraft.client.renderer.entity.state;

public class CreeperRenderState extends LivingEntityRenderState {
}
