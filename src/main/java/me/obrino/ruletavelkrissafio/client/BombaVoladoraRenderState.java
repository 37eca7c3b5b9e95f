package me.obrino.ruletavelkrissafio.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Estado de render para {@link BombaVoladoraRenderer} (todo lo necesario lo aporta
 * la superclase {@link net.minecraft.client.renderer.entity.state.LivingEntityRenderState}).
 */
final class BombaVoladoraRenderState extends LivingEntityRenderState {
}
