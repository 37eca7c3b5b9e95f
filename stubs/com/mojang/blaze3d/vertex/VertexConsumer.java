// Stand-in for Blaze3D's VertexConsumer: takes vertices (the stand-in only counts them).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    /**
     * Ignores the pose here; Blaze3D transforms the point by it.
     */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(x, y, z);
    }
}
