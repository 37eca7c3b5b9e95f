/*
 * Tints the sky red in stages: a translucent red disc is drawn first, then a disc in the current
 * sky colour on top of it. The sky-coloured disc shrinks as the transition progresses, so the red
 * spreads inward from the rim. Each disc is a triangle fan built with the Tesselator and uploaded
 * as an immediate vertex buffer. It is then drawn onto the main render target with the
 * sunrise/sunset pipeline.
 */
package me.obrino.ruletavelkrissafio.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class RuletaRedSkyIris {
   private static final int SKY_DISC_RADIUS = 512;
   private static final float MAX_TINT_ALPHA = 0.9F;
   private static final int SEGMENTS = 64;
   private static final int BLOOD_RED = 10814740;

   private RuletaRedSkyIris() {
   }

   public static void render(int skyColor) {
      float progress = RuletaVelkrissafioClient.redSkyTransitionProgressForSkyRender();
      // Written as a negated test so only positive progress goes on to draw; zero progress draws
      // nothing.
      if (!(progress <= 0.0F)) {
         // Alpha scales with progress up to 90 percent opacity; at progress 0.5 it is
         // round(0.9*0.5*255) = 115.
         int alpha = Math.round(MAX_TINT_ALPHA * progress * 255.0F);
         // Puts alpha in the top byte of an ARGB int; BLOOD_RED fits in the low 24 bits.
         int red = alpha << 24 | BLOOD_RED;
         drawSkyDisc(SKY_DISC_RADIUS, red);
         // The sky-coloured inner disc shrinks as the transition progresses, revealing the red tint
         float openingRadius = SKY_DISC_RADIUS * (1.0F - progress);
         // At full progress the radius reaches zero and only the red disc remains.
         if (openingRadius > 0.0F) {
            drawSkyDisc(openingRadius, skyColor);
         }

      }
   }

   private static void drawSkyDisc(float radius, int color) {
      BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
      int discHeight = 16;
      builder.addVertex(0.0F, discHeight, 0.0F).setColor(color);

      // Runs SEGMENTS+1 times so the last rim vertex repeats the first and closes the fan, giving
      // 66 vertices with the centre.
      for(int segment = 0; segment <= SEGMENTS; ++segment) {
         double angle = Math.TAU * segment / SEGMENTS;
         builder.addVertex((float)(radius * Math.cos(angle)), discHeight, (float)(radius * Math.sin(angle))).setColor(color);
      }

      try (MeshData mesh = builder.buildOrThrow()) {
         Minecraft client = Minecraft.getInstance();
         RenderTarget target = client.getMainRenderTarget();
         // Uses the current model-view matrix with a white colour multiplier, zero offset and an
         // identity texture matrix.
         GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrix(), new Vector4f(1.0F, 1.0F, 1.0F, 1.0F), new Vector3f(), new Matrix4f());
         GpuBuffer vertexBuffer = DefaultVertexFormat.POSITION_COLOR.uploadImmediateVertexBuffer(mesh.vertexBuffer());

         // The empty clear values mean the pass clears neither colour nor depth, so the disc is
         // drawn over the sky already on the target.
         try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> {
            return "Red sky iris";
         }, target.getColorTextureView(), OptionalInt.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.SUNRISE_SUNSET);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            pass.setVertexBuffer(0, vertexBuffer);
            pass.draw(0, mesh.drawState().vertexCount());
         }

      }

   }
}
