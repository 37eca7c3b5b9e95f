// Stand-in for Minecraft's LivingEntity: attributes, health and absorption, effects that tick down,
// equipment, damage with the Fabric damage/death events, the totem, jumping, sprinting and walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final CombatTracker combatTracker;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    protected boolean jumping;
    public float yya, zza;
    private float speed;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    public boolean swinging;
    public InteractionHand swingingArm;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;
    // set while kill() runs: that damage goes through invulnerability, as the game's generic kill does
    private boolean bypassInvulnerability;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.combatTracker = new CombatTracker(this);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Only the lower bound of 0 is kept; the game also caps absorption at the entity's
        // max-absorption attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    // --- effects ---
    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * The source argument is ignored and any effect is accepted; the game also refuses effects the
     * entity cannot receive and runs its effect-added hooks.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return existing.update(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Each active effect counts down; the effect's own tick runs when it asks to (MobEffectInstance.tickServer).
    protected void tickEffects(ServerLevel level) {
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(key);
            if (instance != null && !instance.tickServer(level, this, () -> { }) && activeEffects.get(key) == instance) {
                activeEffects.remove(key);
            }
        }
    }

    // --- equipment ---
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /**
     * updateSelf is ignored and only these two fields are set; the game also starts the swing
     * timer and tells nearby players about the swing.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingingArm = hand;
    }

    // --- damage and death ---
    /** True while kill() runs (its damage ignores invulnerability). */
    protected boolean isKilling() {
        return bypassInvulnerability;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved() || (isInvulnerable() && !bypassInvulnerability);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()
                || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        amount = Math.max(0.0F, amount);
        // recently hurt: only the part above the last hit counts (the game's invulnerability frames)
        if (invulnerableTime > 10 && !bypassInvulnerability) {
            if (amount <= lastHurt) {
                return false;
            }
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        float baseAmount = amount;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !bypassInvulnerability) {
            amount = Math.max(0.0F, amount * (1.0F - Math.min(5, resistance.getAmplifier() + 1) * 0.2F));
        }
        // Armour and enchantment protection are not applied here, unlike the game, which lowers
        // damage by them before absorption; with 5 damage and 2 absorption, 2 is absorbed and
        // health drops by 3.
        float afterAbsorption = Math.max(amount - absorptionAmount, 0.0F);
        setAbsorptionAmount(absorptionAmount - (amount - afterAbsorption));
        if (afterAbsorption > 0.0F) {
            combatTracker.recordDamage(source, afterAbsorption);
            setHealth(health - afterAbsorption);
        }
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        hurtMarked = true;
        if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            if (!checkTotemDeathProtection(source)) {
                die(source);
            }
        }
        // The blocked flag is always false because this stub has no shield blocking; in the game
        // it reports whether a shield took the hit.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, baseAmount, amount, false);
        return true;
    }

    /** A totem of undying in either hand saves the entity: one is used up, health 1 and the totem's effects. */
    protected boolean checkTotemDeathProtection(DamageSource source) {
        if (bypassInvulnerability) {
            return false;
        }
        ItemStack used = null;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = getItemInHand(hand);
            if (held.is(Items.TOTEM_OF_UNDYING)) {
                used = held.copy();
                held.shrink(1);
                break;
            }
        }
        if (used != null) {
            setHealth(1.0F);
            removeAllEffects();
            // No Fire Resistance is given, unlike the game's totem, which also grants it.
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        }
        return used != null;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof Player)) {
            // the game removes a dead mob after its death animation; the stand-in does it at once
            remove(RemovalReason.KILLED);
        }
    }

    public boolean isDeadFlag() {
        return dead;
    }

    /** Stand-in: clears the death state (a respawned player). */
    public void revive() {
        dead = false;
        deathTime = 0;
        invulnerableTime = 0;
        unsetRemoved();
        setHealth(getMaxHealth());
    }

    @Override
    public void kill(ServerLevel level) {
        bypassInvulnerability = true;
        try {
            hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
        } finally {
            bypassInvulnerability = false;
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // A fixed 3-block safe distance is used here, where the game reads the safe-fall-distance
        // attribute; for example, a 7-block fall with multiplier 1 deals 4.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0 || !(level() instanceof ServerLevel level)) {
            return false;
        }
        hurtServer(level, source, damage);
        return true;
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        super.thunderHit(level, lightning);
    }

    /**
     * Moves to the first floor at or below (x, y, z) if the entity fits there; false (and no move)
     * when there is no floor or no room.
     */
    public boolean randomTeleport(double x, double y, double z, boolean showParticles) {
        double oldX = getX(), oldY = getY(), oldZ = getZ();
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, y, z);
        while (pos.getY() > level().getMinY() && !isSolidAt(pos.below())) {
            pos = pos.below();
        }
        if (!isSolidAt(pos.below())) {
            return false;
        }
        teleportTo(x, pos.getY(), z);
        if (!level().noCollision(this)) {
            teleportTo(oldX, oldY, oldZ);
            return false;
        }
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        MobEffectInstance boost = getEffect(MobEffects.JUMP_BOOST);
        return 0.42F + (boost != null ? 0.1F * (boost.getAmplifier() + 1) : 0.0F);
    }

    /** The jump itself: an upward push (the console's `jump`; mixins may cancel it). */
    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
        }
        hurtMarked = true;
        setOnGround(false);
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel && !isDeadOrDying()) {
            tickEffects(serverLevel);
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            deathTime++;
        } else if (!isRemoved()) {
            aiStep();
        }
        swinging = false;
    }

    public void aiStep() {
        if (jumping && onGround()) {
            jumpFromGround();
        }
        serverAiStep();
        travel();
    }

    protected void serverAiStep() {
    }

    /** Moves by the delta movement: gravity 0.08, drag 0.98, friction on the ground. */
    protected void travel() {
        applyMotion(isNoGravity() ? 0.0 : 0.08, 0.98);
    }
}
