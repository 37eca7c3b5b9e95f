package me.obrino.ruletavelkrissafio;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Marker entity at a meteor impact. It carries no state of its own: the client draws the expanding
 * ring from its age, and it removes itself once the ring has run. It is never saved with the world.
 */
public final class MeteorShockwaveEntity extends Entity {
    /**
     * Ticks the ring takes to reach its full radius and fade out (MeteorShockwaveRenderer).
     */
    private static final int LIFETIME_TICKS = 32;
    private static final Identifier ID = Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "meteor_shockwave");
    /**
     * Registry.register runs when the class is first loaded, so the type exists only once
     * something touches TYPE. noSave keeps shockwaves out of saved chunks, so none reappear after
     * a restart.
     */
    public static final EntityType<MeteorShockwaveEntity> TYPE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            ID,
            EntityType.Builder.<MeteorShockwaveEntity>of(MeteorShockwaveEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(8)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ID))
    );

    public MeteorShockwaveEntity(EntityType<? extends MeteorShockwaveEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /**
     * Touching TYPE registers the entity type; this makes that happen during mod initialization.
     */
    public static void register() {
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards the entity. At 20 ticks a second, 32 ticks is 1.6 seconds.
        if (!this.level().isClientSide() && this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    /**
     * Nothing is synced: the client needs only tickCount to draw the ring.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every hit is refused, so nothing can remove the marker before its time is up.
        return false;
    }

    /**
     * Nothing is read or written, because the type is never saved.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
