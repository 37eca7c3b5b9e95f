// Stand-in for Minecraft's RenderTypes: the render types the mod uses.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }
}
