/*
 * Defines a small flying hostile mob that hunts the nearest player in survival or adventure mode
 * and can later be attached or set on a fuse by outside code. While free it flies toward the
 * player's upper body and hovers once within reach. A synced attached flag switches off its AI and
 * gravity and cancels any fuse. A fuse makes it immune to damage, lets it drop under gravity and
 * stops the chase. When the fuse runs out it explodes and removes itself.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Comparator;
import java.util.EnumSet;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class BombaVoladora extends PathfinderMob implements Enemy {
    /**
     * Public so other code can read the same value that register() writes into the MAX_HEALTH
     * attribute.
     */
    public static final float MAX_HEALTH = 8.0f;
    public static final double ATTACH_DISTANCE = 1.35;

    /**
     * Used three ways: as the FOLLOW_RANGE attribute, as the half-width of the player search box,
     * and squared (1600) as the distance limit for keeping a target.
     */
    private static final double FOLLOW_RANGE = 40.0;
    /**
     * Speed passed to the move control with each wanted position while chasing.
     */
    private static final double FLIGHT_SPEED = 1.2;

    /**
     * Synced to clients, so both sides can read isAttached() without extra packets.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACHED = SynchedEntityData.defineId(
            BombaVoladora.class,
            EntityDataSerializers.BOOLEAN
    );

    private static final Identifier ID = Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "bomba_voladora");
    /**
     * Registered when the class is first loaded, so the static TYPE must be touched before the
     * registries are frozen; hitbox is a 0.5 by 0.5 cube.
     */
    public static final EntityType<BombaVoladora> TYPE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            ID,
            EntityType.Builder.of(BombaVoladora::new, MobCategory.MONSTER)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(8)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ID))
    );

    /**
     * -1 means no fuse, and hasFuse() relies on that sentinel. setFuse clamps the value to 1 or
     * more, so a fuse always counts down.
     */
    private int fuseTicks = -1;

    /**
     * Gravity is off from spawn so the bomb floats; the custom move control is what later turns
     * gravity back on once a fuse is set.
     */
    private BombaVoladora(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.moveControl = new BombFlyingMoveControl();
        this.setNoGravity(true);
    }

    /**
     * Must be called at startup, since without default attributes the entity type cannot be
     * spawned.
     */
    public static void register() {
        FabricDefaultAttributeRegistry.register(
                TYPE,
                createMobAttributes()
                        .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                        .add(Attributes.MOVEMENT_SPEED, 0.30)
                        .add(Attributes.FLYING_SPEED, 0.35)
                        .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                        .build()
        );
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean causeFallDamage(double distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    /**
     * Players are excluded so a chasing bomb can fly into a player's space instead of being
     * blocked by their hitbox.
     */
    @Override
    public boolean canCollideWith(Entity entity) {
        return !(entity instanceof Player) && super.canCollideWith(entity);
    }

    /**
     * A lit bomb cannot be killed, so a fuse always ends in the explosion in tick().
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (hasFuse()) {
            return false;
        }

        return super.hurtServer(level, source, amount);
    }

    /**
     * FloatGoal at priority 0 runs ahead of the chase goal.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new FollowPlayerGoal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACHED, false);
    }

    /**
     * Path navigation is only stopped by the chase goal, which steers through the move control
     * directly.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanFloat(true);
        return navigation;
    }

    /**
     * The countdown pauses while attached. Example: setFuse(3) gives 2, 1, then 0 on the third
     * tick, which explodes. Only the server makes the explosion (power 4, TNT block interaction);
     * every side discards.
     */
    @Override
    public void tick() {
        super.tick();

        if (isAttached() || fuseTicks <= 0) {
            return;
        }

        fuseTicks--;
        if (fuseTicks != 0) {
            return;
        }

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.explode(this, getX(), getY(), getZ(), 4.0f, Level.ExplosionInteraction.TNT);
        }
        discard();
    }

    public boolean isAttached() {
        return entityData.get(DATA_ATTACHED);
    }

    /**
     * Attaching also clears the fuse and freezes motion, so an attached bomb never explodes by
     * itself. Detaching sets no-gravity to false, so the bomb then falls instead of floating as it
     * did at spawn.
     */
    public void setAttached(boolean attached) {
        entityData.set(DATA_ATTACHED, attached);
        setNoAi(attached);
        setNoGravity(attached);
        if (attached) {
            fuseTicks = -1;
            getNavigation().stop();
            setDeltaMovement(0, 0, 0);
        }
    }

    public boolean hasFuse() {
        return fuseTicks >= 0;
    }

    /**
     * Example: setFuse(0) or setFuse(-5) both store 1, so the bomb explodes on the next unattached
     * tick.
     */
    public void setFuse(int fuseTicks) {
        this.fuseTicks = Math.max(1, fuseTicks);
    }

    /**
     * Requires fuseTicks below zero rather than !hasFuse(), so a bomb whose fuse has already
     * reached zero also stops pursuing.
     */
    private boolean canPursuePlayers() {
        return !isAttached() && fuseTicks < 0 && isAlive();
    }

    /**
     * Turn rate 20, with hovering enabled. While a fuse is set it skips the flight logic and
     * zeroes speed and vertical and forward input, so the bomb drops straight down under gravity.
     */
    private final class BombFlyingMoveControl extends FlyingMoveControl {
        private BombFlyingMoveControl() {
            super(BombaVoladora.this, 20, true);
        }

        @Override
        public void tick() {
            if (hasFuse()) {
                setNoGravity(false);
                setSpeed(0.0f);
                setYya(0.0f);
                setZza(0.0f);
                return;
            }
            super.tick();
        }
    }

    /**
     * Claims MOVE and LOOK so that no other goal using those flags steers the bomb while it
     * chases.
     */
    private final class FollowPlayerGoal extends Goal {
        private Player target;

        private FollowPlayerGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Picks the closest matching player by squared distance. The search is an axis-aligned box
         * reaching 40 blocks along each axis, while canContinueToUse checks a 40-block sphere.
         */
        @Override
        public boolean canUse() {
            if (!canPursuePlayers()) {
                return false;
            }

            AABB searchArea = getBoundingBox().inflate(FOLLOW_RANGE);
            target = level().getEntitiesOfClass(
                    Player.class,
                    searchArea,
                    player -> player.isAlive() && !player.isSpectator() && !player.isCreative()
            ).stream()
                    .min(Comparator.comparingDouble(BombaVoladora.this::distanceToSqr))
                    .orElse(null);
            return target != null;
        }

        /**
         * Rechecks every condition from canUse on the same target, so a player who dies, turns
         * spectator or creative, or moves out of range is dropped.
         */
        @Override
        public boolean canContinueToUse() {
            return canPursuePlayers()
                    && target != null
                    && target.isAlive()
                    && !target.isSpectator()
                    && !target.isCreative()
                    && distanceToSqr(target) <= FOLLOW_RANGE * FOLLOW_RANGE;
        }

        /**
         * Clears any leftover path so it does not compete with the wanted positions set in tick().
         */
        @Override
        public void start() {
            getNavigation().stop();
        }

        @Override
        public void stop() {
            getNavigation().stop();
            target = null;
        }

        /**
         * Outside 1.35 blocks (squared 1.8225) it flies toward 65% of the target's height. Inside
         * that distance it holds its current position at speed 0 and zeroes its velocity so it
         * hovers in place.
         */
        @Override
        public void tick() {
            if (target == null) {
                return;
            }

            getLookControl().setLookAt(target, 30.0f, 30.0f);

            if (distanceToSqr(target) > ATTACH_DISTANCE * ATTACH_DISTANCE) {
                moveControl.setWantedPosition(
                        target.getX(),
                        target.getY() + target.getBbHeight() * 0.65,
                        target.getZ(),
                        FLIGHT_SPEED
                );
                return;
            }

            moveControl.setWantedPosition(getX(), getY(), getZ(), 0.0);
            setDeltaMovement(0, 0, 0);
        }
    }
}
