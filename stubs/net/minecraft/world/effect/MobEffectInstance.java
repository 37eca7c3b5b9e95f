// Stand-in for Minecraft's MobEffectInstance: an active effect with its duration in ticks
// (-1 = infinite), amplifier and display flags. LivingEntity calls tickServer once per tick.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    private int tickCount;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.value() == other.value();
    }

    /**
     * Merges an instance of the same effect added on top of this one: a higher amplifier replaces
     * this one, an equal amplifier with a longer duration extends it. True when anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker but longer instance is simply lost here, whereas the game keeps it as a hidden
        // effect that resumes when the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (other.isInfiniteDuration() || duration < other.duration);
    }

    /**
     * One server tick: runs the effect when shouldApplyEffectTickThisTick allows it, then counts the
     * duration down. False when the effect is over (ran out, or applyEffectTick returned false).
     */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onEffectUpdated) {
        if (!hasRemainingDuration()) return false;
        // For an infinite effect this counts the instance's own ticks, while the game passes the
        // entity's tickCount instead.
        int current = isInfiniteDuration() ? tickCount : duration;
        tickCount++;
        if (effect.value().shouldApplyEffectTickThisTick(current, amplifier)
                && !effect.value().applyEffectTick(level, entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        // onEffectUpdated is never run in this stub; the game calls it when a hidden effect takes
        // over.
        return hasRemainingDuration();
    }

    private boolean hasRemainingDuration() {
        return isInfiniteDuration() || duration > 0;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        return Integer.compare(o.duration, duration);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && effect.equals(m.effect) && duration == m.duration
                && amplifier == m.amplifier && ambient == m.ambient && visible == m.visible && showIcon == m.showIcon;
    }

    @Override
    public int hashCode() {
        return (effect.hashCode() * 31 + duration) * 31 + amplifier;
    }

    @Override
    public String toString() {
        String s = getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: "
                + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
        return ambient ? s + ", Ambient: true" : s;
    }
}
