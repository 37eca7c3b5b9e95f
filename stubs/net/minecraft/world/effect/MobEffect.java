// Stand-in for Minecraft's MobEffect: a status effect kind. A LivingEntity ticks each active
// MobEffectInstance, which calls applyEffectTick on the ticks shouldApplyEffectTickThisTick allows.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Does the effect's work for one tick; false removes the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Whether applyEffectTick runs on this tick (duration = remaining ticks). */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return (id != null ? id : Identifier.withDefaultNamespace("unregistered")).toLanguageKey("effect");
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id != null ? id.toString() : super.toString();
    }
}
