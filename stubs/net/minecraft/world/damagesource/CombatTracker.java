// Stand-in for Minecraft's CombatTracker: remembers the recent hits of one living entity and words its death message.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private static final int RESET_TIME = 100;

    private final LivingEntity mob;
    private final List<CombatEntry> entries = new ArrayList<>();
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    // LivingEntity.hurtServer records each hit taken.
    public void recordDamage(DamageSource source, float damage) {
        recheckStatus();
        lastDamageTime = mob.tickCount;
        entries.add(new CombatEntry(source, damage, mob.tickCount));
    }

    // "NAME died", "NAME was slain by Zombie", "NAME drowned whilst trying to escape Zombie"...
    public Component getDeathMessage() {
        // Words only the last hit; the game also builds fall messages such as "fell from a high
        // place".
        if (entries.isEmpty()) {
            return Component.translatableWithFallback("death.attack.generic", "%1$s died", mob.getDisplayName());
        }
        DamageSource last = entries.get(entries.size() - 1).source();
        return last.getLocalizedDeathMessage(mob, getKiller());
    }

    // The last entity that hurt the mob directly or through a projectile, if any.
    public Entity getKiller() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entity attacker = entries.get(i).source().getEntity();
            if (attacker != null && attacker != mob) {
                return attacker;
            }
        }
        return null;
    }

    // Forgets the fight once the mob is dead or has not been hurt for a while.
    public void recheckStatus() {
        if (!entries.isEmpty() && (!mob.isAlive() || mob.tickCount - lastDamageTime > RESET_TIME)) {
            entries.clear();
        }
    }
}
