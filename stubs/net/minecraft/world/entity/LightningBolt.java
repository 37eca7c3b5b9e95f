// Stand-in for Minecraft's LightningBolt: on its first tick it strikes the entities around it
// (thunderHit: fire and lightning damage), then it goes away after a few ticks.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life = 2;
    /**
     * Fixed at one extra flash here; the game picks one to three at random.
     */
    private int flashes = 1;
    private boolean visualOnly;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        if (!visualOnly && life == 2 && level() instanceof ServerLevel level) {
            AABB area = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
            for (Entity entity : level.getEntitiesOfClass(Entity.class, area, e -> e.isAlive() && e != this)) {
                if (hitEntities.add(entity)) {
                    entity.thunderHit(level, this);
                }
            }
        }
        life--;
        if (life < 0) {
            if (flashes-- <= 0) {
                discard();
            } else {
                life = 1;
            }
        }
    }
}
