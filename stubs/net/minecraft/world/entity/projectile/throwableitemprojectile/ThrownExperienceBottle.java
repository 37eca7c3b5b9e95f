// Stand-in for Minecraft's ThrownExperienceBottle: flies with gravity and breaks where it lands or hits
// someone; its experience (3 to 11 points) goes straight to the nearest player within 8 blocks,
// as the orbs would.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ThrownExperienceBottle extends Entity {
    private ItemStack item = new ItemStack(Items.EXPERIENCE_BOTTLE);

    public ThrownExperienceBottle(EntityType<? extends ThrownExperienceBottle> type, Level level) {
        super(type, level);
    }

    public ThrownExperienceBottle(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.EXPERIENCE_BOTTLE, level);
        setPos(x, y, z);
        this.item = stack.copy();
    }

    @Override
    public void tick() {
        super.tick();
        applyMotion(0.07, 0.99);
        boolean hitEntity = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive).stream()
                .anyMatch(e -> true);
        if (onGround() || hitEntity) {
            onHit();
        } else if (tickCount > 1200) {
            discard();
        }
    }

    private void onHit() {
        if (level() instanceof ServerLevel level) {
            int xp = 3 + level.getRandom().nextInt(5) + level.getRandom().nextInt(5);
            // Hands the points straight to the nearest player within 8 blocks, while Minecraft's
            // bottle spawns experience orbs that any nearby player can collect.
            level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0), p -> p.isAlive() && !p.isSpectator())
                    .stream().min(Comparator.comparingDouble(this::distanceToSqr))
                    .ifPresent(player -> player.giveExperiencePoints(xp));
        }
        discard();
    }
}
