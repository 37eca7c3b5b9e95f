// Stand-in for Minecraft's RenderPipelines: the named pipelines the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline SUNRISE_SUNSET = new RenderPipeline("minecraft:pipeline/sunrise_sunset");

    private RenderPipelines() {
    }
}
