// Stand-in for Minecraft's BuiltInRegistries: the game's registries. Each loads its vanilla
// content class (Items, Blocks...) on first use, so lookups by id find the vanilla entries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * None of these registries is ever frozen here, so registering after the vanilla content loads
 * still succeeds; Minecraft freezes its built-in registries once bootstrap has filled them.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, "net.minecraft.world.item.Items");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType");
    public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
    public static final Registry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE, "net.minecraft.core.component.DataComponents");

    private BuiltInRegistries() {
    }
}
