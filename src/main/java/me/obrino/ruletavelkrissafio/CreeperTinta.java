/*
 * Adds a creeper variant that has its own registered entity type but takes its behaviour and
 * attributes unchanged from the vanilla creeper.
 */
package me.obrino.ruletavelkrissafio;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;

public final class CreeperTinta extends Creeper {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "creepertinta");
    /**
     * The type is registered when the class loads. It uses the monster category and a 0.6 by 1.7
     * hitbox, which matches the vanilla creeper size.
     */
    public static final EntityType<CreeperTinta> TYPE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            ID,
            EntityType.Builder.of(CreeperTinta::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.7f)
                    .clientTrackingRange(8)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ID))
    );

    private CreeperTinta(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static void register() {
        // Must run at startup, because an entity type without default attributes cannot be
        // spawned; here the vanilla creeper attribute set is reused.
        FabricDefaultAttributeRegistry.register(TYPE, Creeper.createAttributes());
    }
}
