/*
 * Reuses the vanilla creeper renderer, with its model and animations, and swaps only the base
 * texture. Every instance therefore looks the same whatever its state.
 */
package me.obrino.ruletavelkrissafio.client;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;

final class CreeperTintaRenderer extends CreeperRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "textures/entity/creepertinta.png");

    CreeperTintaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(CreeperRenderState state) {
        return TEXTURE;
    }
}
