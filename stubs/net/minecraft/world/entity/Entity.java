// Stand-in for Minecraft's Entity: id, UUID, type, level, position/rotation/motion, a simple physics
// step (gravity, landing on the level's blocks), removal, name and teleporting.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }
    }

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    public double fallDistance;
    public int tickCount;
    public boolean hurtMarked;
    private RemovalReason removalReason;
    private boolean noGravity, invulnerable, sprinting;
    private int remainingFireTicks;
    private Component customName;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = new AABB(0, 0, 0, 0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    // --- overridable hooks, as a recent game declares them ---
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void tick() {
        baseTick();
    }

    /**
     * Fire immunity and lava are ignored here, so any burning entity takes burn damage, unlike the
     * game, where fire-immune entities take none.
     */
    public void baseTick() {
        tickCount++;
        if (remainingFireTicks > 0 && isInWater()) {
            remainingFireTicks = 0;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel serverLevel) {
                hurtServer(serverLevel, serverLevel.damageSources().onFire(), 1.0F);
            }
        }
    }

    // --- identity ---
    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    // The stand-in has no scoreboard teams for plain entities.
    public PlayerTeam getTeam() {
        return null;
    }

    // --- position and motion ---
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(x, y - 0.5000001, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        float half = type.getWidth() / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // Direction the entity looks at, from its yaw and pitch in degrees.
    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored, while the game blends the previous and current rotation with
        // it.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.x + x, deltaMovement.y + y, deltaMovement.z + z);
        this.hurtMarked = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // Blocks count as solid unless they are air or a fluid block (the flat stand-in world).
    protected boolean isSolidAt(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && level.getFluidState(pos).isEmpty();
    }

    public boolean isInWater() {
        return !level.getFluidState(blockPosition()).isEmpty();
    }

    /**
     * One physics step: gravity (unless noGravity), then moves by the delta movement, stopping on the
     * top of a solid block when falling, stepping up one block or stopping when walking into one,
     * then drag. Returns true if the entity landed this step.
     */
    protected boolean applyMotion(double gravity, double drag) {
        Vec3 motion = deltaMovement;
        if (!noGravity) {
            motion = new Vec3(motion.x, motion.y - gravity, motion.z);
        }
        double nx = x + motion.x;
        double nz = z + motion.z;
        double ny = y;
        // horizontal: blocked by a solid block at the feet; step up one block when there is room
        if ((motion.x != 0 || motion.z != 0) && isSolidAt(BlockPos.containing(nx, y + 0.01, nz))) {
            BlockPos step = BlockPos.containing(nx, y + 1.01, nz);
            if (onGround && !isSolidAt(step) && !isSolidAt(step.above())) {
                // Steps up a full block, whereas the game's default step height is 0.6, so most
                // mobs there cannot walk onto a full block without jumping.
                ny = Math.floor(y + 0.01) + 1.0;
            } else {
                nx = x;
                nz = z;
                motion = new Vec3(0, motion.y, 0);
            }
        }
        boolean landed = false;
        double targetY = ny + motion.y;
        if (motion.y < 0) {
            // check every block between the current and the target height
            for (int by = (int) Math.floor(ny - 1.0E-7) ; by >= (int) Math.floor(targetY); by--) {
                if (by < ny && isSolidAt(BlockPos.containing(nx, by, nz))) {
                    targetY = by + 1.0;
                    landed = true;
                    motion = new Vec3(motion.x, 0, motion.z);
                    break;
                }
            }
        } else if (motion.y > 0 && isSolidAt(BlockPos.containing(nx, targetY + getBbHeight(), nz))) {
            targetY = ny;
            motion = new Vec3(motion.x, 0, motion.z);
        }
        boolean wasOnGround = onGround;
        onGround = landed || (motion.y == 0 && isSolidAt(BlockPos.containing(nx, targetY - 0.01, nz)));
        if (targetY < ny) {
            fallDistance += ny - targetY;
        }
        setPos(nx, targetY, nz);
        if (onGround) {
            if (landed && !wasOnGround && fallDistance > 0) {
                onLanded(fallDistance);
            }
            fallDistance = 0;
        }
        double horizontalDrag = onGround ? drag * 0.6 : drag;
        setDeltaMovement(motion.x * horizontalDrag, motion.y * drag, motion.z * horizontalDrag);
        return landed && !wasOnGround;
    }

    /** Called once when a fall ends on a block; living entities take fall damage here. */
    protected void onLanded(double fallDistance) {
        if (level instanceof ServerLevel serverLevel) {
            causeFallDamage(fallDistance, 1.0F, serverLevel.damageSources().fall());
        }
    }

    // --- distance ---
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    // --- teleporting ---
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        fallDistance = 0;
    }

    /** Moves the entity to another (or the same) level; relatives are treated as absolute here. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean setCamera) {
        // The same object moves to the new level; in the game a non-player entity that changes
        // dimension is recreated as a new entity, and the old one is removed as CHANGED_DIMENSION.
        if (this.level != level) {
            // the old level drops entities whose level() is no longer itself
            this.level = level;
            level.addFreshEntity(this);
        }
        snapTo(x, y, z, yRot, xRot);
        setDeltaMovement(Vec3.ZERO);
        fallDistance = 0;
        return true;
    }

    // --- state flags ---
    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Only the reason is recorded: the level is not told and riders are not dismounted, both
        // of which the game does on removal.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    /** Stand-in: lets a removed entity (a respawned player) be alive again. */
    public void unsetRemoved() {
        removalReason = null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canCollideWith(Entity entity) {
        return entity.isAlive() && !entity.isSpectator();
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20.0F)));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        igniteForSeconds(8.0F);
        hurtServer(level, level.damageSources().lightningBolt(), 5.0F);
    }

    public void stopRiding() {
        this.vehicle = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + " at "
                + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
