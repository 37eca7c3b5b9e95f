/*
 * Draws the flying bomb with its own model and one fixed texture. The render state holds only what
 * the living-entity base class extracts.
 */
package me.obrino.ruletavelkrissafio.client;

import me.obrino.ruletavelkrissafio.BombaVoladora;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renderer cliente de {@link BombaVoladora}.
 */
final class BombaVoladoraRenderer extends MobRenderer<BombaVoladora, BombaVoladoraRenderState, BombaVoladoraModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "textures/entity/bomba_voladora.png");

    BombaVoladoraRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 0.3 blocks.
        super(context, new BombaVoladoraModel(), 0.3F);
    }

    @Override
    public BombaVoladoraRenderState createRenderState() {
        return new BombaVoladoraRenderState();
    }

    @Override
    public void extractRenderState(BombaVoladora bomba, BombaVoladoraRenderState state, float partialTick) {
        // Adds nothing to the base extraction, so the state carries only the living-entity fields.
        super.extractRenderState(bomba, state, partialTick);
    }

    @Override
    public Identifier getTextureLocation(BombaVoladoraRenderState state) {
        return TEXTURE;
    }
}
