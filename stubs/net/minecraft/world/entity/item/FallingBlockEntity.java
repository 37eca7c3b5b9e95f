// Stand-in for Minecraft's FallingBlockEntity: a block that falls; on landing it hurts the living
// entities under it (if set to) and places its block where there is room.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
    }

    /** Turns the block at pos into a falling one: the block is removed and the entity added. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        // Always air here; Minecraft leaves the block's fluid behind, so a waterlogged block
        // leaves water.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public void setHurtsEntities(float damagePerDistance, int damageMax) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = damageMax;
    }

    public void disableDrop() {
        this.cancelDrop = true;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        super.tick();
        time++;
        applyMotion(0.04, 0.98);
        if (isRemoved()) {
            return;
        }
        if (onGround()) {
            BlockPos pos = blockPosition();
            // Only air accepts the block; Minecraft also fills replaceable blocks like tall grass.
            if (level().getBlockState(pos).isAir()) {
                level().setBlock(pos, blockState, 3);
            }
            // else: the game would drop it as an item unless dropItem is off or the drop is cancelled;
            // the stand-in drops nothing
            discard();
        } else if (time > 600) {
            discard();
        }
    }

    @Override
    protected void onLanded(double fallDistance) {
        if (!hurtEntities || !(level() instanceof ServerLevel level)) {
            return;
        }
        int fallen = (int) Math.ceil(fallDistance - 1.0);
        if (fallen <= 0) {
            return;
        }
        float damage = Math.min((float) Math.floor(fallen * fallDamagePerDistance), fallDamageMax);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive)) {
            entity.hurtServer(level, level.damageSources().fallingBlock(this), damage);
        }
    }
}
