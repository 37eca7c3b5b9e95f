/*
 * Draws the shockwave as an expanding, fading ring made of four stacked colored bands. Extraction
 * stores a smoothed age. Submit turns that age into a radius and an alpha, then hands the
 * collector a callback that emits two flat quads per segment and layer. Once the age reaches 32
 * ticks, nothing is drawn.
 */
package me.obrino.ruletavelkrissafio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.obrino.ruletavelkrissafio.MeteorShockwaveEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

final class MeteorShockwaveRenderer extends EntityRenderer<MeteorShockwaveEntity, MeteorShockwaveRenderer.State> {
    /**
     * 96 segments give each quad an arc of 3.75 degrees.
     */
    private static final int SEGMENTS = 96;

    MeteorShockwaveRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MeteorShockwaveEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding the partial tick lets the ring grow smoothly between the 20-per-second game
        // ticks.
        state.age = entity.tickCount + partialTick;
    }

    @Override
    protected AABB getBoundingBoxForCulling(MeteorShockwaveEntity entity) {
        // The ring reaches 48 blocks out, so the box grows by 50 in every direction. This keeps
        // the ring drawn when only the entity's own box is out of view.
        return entity.getBoundingBox().inflate(50.0D);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Progress runs from 0 to 1 over 32 ticks. At age 16 it is 0.5, which gives radius 24 and
        // alpha 115.
        float progress = Math.min(1.0F, state.age / 32.0F);
        float radius = 48.0F * progress;
        int alpha = (int) (230.0F * (1.0F - progress));
        // Skips the first third of a tick, when the radius is still 0.5 or less, and every frame
        // after the ring has faded fully.
        if (radius <= 0.5F || alpha <= 0) {
            return;
        }

        collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, vertices) -> submitWave(vertices, pose, radius, alpha));
    }

    private static void submitWave(VertexConsumer vertices, PoseStack.Pose pose, float radius, int alpha) {
        for (int segment = 0; segment < SEGMENTS; segment++) {
            double firstAngle = Math.PI * 2.0D * segment / SEGMENTS;
            double secondAngle = Math.PI * 2.0D * (segment + 1) / SEGMENTS;
            for (int layer = 0; layer < 4; layer++) {
                // Layer bottoms sit at 0.08, 0.80, 1.52 and 2.24, each 0.68 tall, which leaves
                // 0.04 gaps between bands.
                float bottom = 0.08F + layer * 0.72F;
                float top = bottom + 0.68F;
                // The band widths are 2.4, 2.28, 2.16 and 2.04. The clamp at zero makes an early,
                // small ring a filled disc.
                float innerRadius = Math.max(0.0F, radius - 2.4F + layer * 0.12F);
                // Puts the alpha in the top byte over a fixed RGB, shading from red at the bottom
                // layer to pale yellow at the top.
                int color = switch (layer) {
                    case 0 -> alpha << 24 | 0xFF3517;
                    case 1 -> alpha << 24 | 0xFF641A;
                    case 2 -> alpha << 24 | 0xFFAA2B;
                    default -> alpha << 24 | 0xFFFF9C;
                };
                vertices.addVertex(pose, (float) (Math.cos(firstAngle) * innerRadius), bottom, (float) (Math.sin(firstAngle) * innerRadius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(firstAngle) * radius), bottom, (float) (Math.sin(firstAngle) * radius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(secondAngle) * radius), bottom, (float) (Math.sin(secondAngle) * radius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(secondAngle) * innerRadius), bottom, (float) (Math.sin(secondAngle) * innerRadius)).setColor(color);

                // The top face lists its corners in the reverse order of the bottom face, so the
                // two faces wind in opposite directions.
                vertices.addVertex(pose, (float) (Math.cos(firstAngle) * innerRadius), top, (float) (Math.sin(firstAngle) * innerRadius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(secondAngle) * innerRadius), top, (float) (Math.sin(secondAngle) * innerRadius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(secondAngle) * radius), top, (float) (Math.sin(secondAngle) * radius)).setColor(color);
                vertices.addVertex(pose, (float) (Math.cos(firstAngle) * radius), top, (float) (Math.sin(firstAngle) * radius)).setColor(color);
            }
        }
    }

    static final class State extends EntityRenderState {
        /**
         * The age is measured in ticks and includes the partial tick.
         */
        private float age;
    }
}
