// Stand-in for Blaze3D's RenderPipeline: a named shader pipeline (nothing is compiled here).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
