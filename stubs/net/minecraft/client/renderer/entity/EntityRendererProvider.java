// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer when the client loads
// its resources.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are made with (no model layers or atlases here). */
    class Context {
    }
}
