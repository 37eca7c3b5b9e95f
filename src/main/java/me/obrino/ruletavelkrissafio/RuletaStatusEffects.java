/*
 * Registers three harmful mob effects in the game's effect registry as static field initializers,
 * so the holders exist as soon as the class is loaded. Two effects share a damage-over-time class
 * that deals wither damage sized by the server config, on ticks chosen by an interval and a phase.
 * The third effect shoves the entity in a random horizontal direction every ten ticks.
 */
package me.obrino.ruletavelkrissafio;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class RuletaStatusEffects {
    /**
     * Interval 40 with phase 20 fires when the remaining duration is 20 past a multiple of 40, for
     * example at 60 and then at 20.
     */
    public static final Holder<MobEffect> SANGRADO = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT,
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "sangrado"),
            new DamageOverTimeEffect(0xFF8E2424, 40, 20)
    );

    /**
     * Phase 0 with interval 100 fires when the remaining duration is a multiple of 100, for
     * example at 200 and then at 100.
     */
    public static final Holder<MobEffect> DRENAJE_DE_VIDA = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT,
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "drenaje_de_vida"),
            new DamageOverTimeEffect(0xFF572034, 100, 0)
    );

    public static final Holder<MobEffect> TEMBLOR = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT,
            Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "temblor"),
            new TremorEffect()
    );

    private RuletaStatusEffects() {
    }

    /**
     * Calling this static method forces class initialization, which runs the three registrations
     * above.
     */
    public static void register() {
    }

    private static final class DamageOverTimeEffect extends MobEffect {
        private final int damageIntervalTicks;
        private final int damagePhaseTicks;

        private DamageOverTimeEffect(int color, int damageIntervalTicks, int damagePhaseTicks) {
            super(MobEffectCategory.HARMFUL, color);
            this.damageIntervalTicks = damageIntervalTicks;
            this.damagePhaseTicks = damagePhaseTicks;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            // The config value is a percentage of one health point, so a setting of 50 deals 0.5
            // health. The amplifier is not used, so every level deals the same damage.
            float damage = RuletaServerConfig.damagePercent() / 100.0F;
            entity.hurtServer(level, level.damageSources().wither(), damage);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // The check runs against the remaining duration as it counts down, and the amplifier
            // is ignored, so every level ticks at the same rate.
            return duration % damageIntervalTicks == damagePhaseTicks;
        }
    }

    private static final class TremorEffect extends MobEffect {
        private TremorEffect() {
            super(MobEffectCategory.HARMFUL, 0xFFC62828);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            // Picks an angle in [0, 2π) and scales its cosine and sine by 0.65, so the sideways
            // push has the same strength in every direction and always adds 0.25 upward.
            double angle = entity.getRandom().nextDouble() * Math.PI * 2.0D;
            entity.push(Math.cos(angle) * 0.65D, 0.25D, Math.sin(angle) * 0.65D);
            // Sends the push to a player's client, which owns the player's motion.
            entity.hurtMarked = true;
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Fires on every tenth remaining tick, which is twice a second at 20 ticks per second.
            return duration % 10 == 0;
        }
    }
}
