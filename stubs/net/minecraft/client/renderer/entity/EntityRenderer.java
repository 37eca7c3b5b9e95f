// Stand-in for Minecraft's EntityRenderer: extracts a render state from an entity each frame and submits
// it (nothing is drawn).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox();
    }

    /** Whether the entity's culling box is within the render distance of the camera (stand-in: no frustum). */
    public boolean shouldRender(T entity, double cameraX, double cameraY, double cameraZ, double maxDistance) {
        AABB box = getBoundingBoxForCulling(entity);
        // cameraY is ignored: only the X and Z gap between the camera and the box counts toward
        // the distance.
        double dx = Math.max(0.0, Math.max(box.minX - cameraX, cameraX - box.maxX));
        double dz = Math.max(0.0, Math.max(box.minZ - cameraZ, cameraZ - box.maxZ));
        return dx * dx + dz * dz <= maxDistance * maxDistance;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
    }
}
