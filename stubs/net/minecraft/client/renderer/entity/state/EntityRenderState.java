// Stand-in for Minecraft's EntityRenderState: what an entity renderer extracted from an entity for a frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
