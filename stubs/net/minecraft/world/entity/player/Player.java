// Stand-in for Minecraft's Player: profile (name, UUID), inventory as equipment, abilities, food,
// experience, game-mode checks (ServerPlayer supplies gameMode()), dropping items and melee attacks.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    /** The game mode (ServerPlayer holds it); null if unknown. */
    protected abstract GameType gameMode();

    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable) {
            foodData.addExhaustion(exhaustion);
        }
    }

    @Override
    public float getEyeHeight() {
        // Fixed at standing height, while in Minecraft the player's eye height drops when
        // crouching, swimming or sleeping.
        return 1.62F;
    }

    // --- equipment lives in the inventory ---
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return inventory.getSelectedItem();
        }
        int index = Inventory.slotFor(slot);
        return index >= 0 ? inventory.getItem(index) : ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else if (Inventory.slotFor(slot) >= 0) {
            inventory.setItem(Inventory.slotFor(slot), stack);
        }
    }

    // --- experience ---
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int amount) {
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + amount, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + points / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    // --- items and combat ---
    /** Throws the stack from the eyes in the look direction (or randomly); the new ItemEntity is added to the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, false);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (retainOwnership) {
            entity.setThrower(this);
        }
        if (throwRandomly) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0;
            double power = getRandom().nextDouble() * 0.5;
            entity.setDeltaMovement(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            Vec3 look = getViewVector(1.0F).scale(0.3);
            entity.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        level().addFreshEntity(entity);
        return entity;
    }

    /** Attack damage of a hit with the main-hand item (base attribute + the item's attackDamageBonus + Strength). */
    public float getAttackDamage() {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        if (!weapon.isEmpty()) {
            damage += weapon.getItem().attackDamageBonus();
        }
        // Adds 3 per Strength level here on top of the attribute. In Minecraft, Strength is itself
        // an attack-damage attribute modifier, so the attribute value already counts it.
        MobEffectInstance strength = getEffect(MobEffects.STRENGTH);
        if (strength != null) {
            damage += 3.0F * (strength.getAmplifier() + 1);
        }
        return damage;
    }

    /** A melee hit on the target (the console's `attack` after AttackEntityCallback passes). */
    public void attack(Entity target) {
        // Every hit lands at full strength, with none of the attack-cooldown scaling, critical
        // hits or sweep attacks that Minecraft's Player applies.
        if (!(level() instanceof ServerLevel level) || !target.isAlive()) {
            return;
        }
        swing(InteractionHand.MAIN_HAND);
        if (target.hurtServer(level, level.damageSources().playerAttack(this), getAttackDamage())) {
            double yaw = Math.toRadians(getYRot());
            target.push(-Math.sin(yaw) * 0.4, 0.1, Math.cos(yaw) * 0.4);
        }
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || ((abilities.invulnerable || isCreative() || isSpectator()) && !isKilling());
    }

    @Override
    protected void travel() {
        if (abilities.flying || isSpectator()) {
            applyMotion(0.0, 0.91);
        } else {
            super.travel();
        }
    }
}
