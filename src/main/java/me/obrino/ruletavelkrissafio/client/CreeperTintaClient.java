/*
 * Binds each of the three entity types to the renderer constructor that the game calls when it
 * builds entity renderers.
 */
package me.obrino.ruletavelkrissafio.client;

import me.obrino.ruletavelkrissafio.BombaVoladora;
import me.obrino.ruletavelkrissafio.CreeperTinta;
import me.obrino.ruletavelkrissafio.MeteorShockwaveEntity;

import net.minecraft.client.renderer.entity.EntityRenderers;

public final class CreeperTintaClient {
    private CreeperTintaClient() {
    }

    public static void register() {
        EntityRenderers.register(CreeperTinta.TYPE, CreeperTintaRenderer::new);
        EntityRenderers.register(BombaVoladora.TYPE, BombaVoladoraRenderer::new);
        EntityRenderers.register(MeteorShockwaveEntity.TYPE, MeteorShockwaveRenderer::new);
    }
}
