// Stand-in for Minecraft's DamageSource: a damage type plus the entity behind it (causing) and the one that hit (direct).
package net.minecraft.world.damagesource;

import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Words a death from the damage type's message id and the causing entity, else the direct one,
 * else the tracker's kill credit; unlike Minecraft, each text carries an English fallback.
 */
public class DamageSource {
    // English texts of the vanilla death messages (no vanilla lang file is on the classpath): "<msgId>" and "<msgId>.player".
    private static final Map<String, String> DEATH_TEXTS = Map.ofEntries(
            Map.entry("generic", "%1$s died"), Map.entry("generic.player", "%1$s died because of %2$s"),
            Map.entry("genericKill", "%1$s was killed"), Map.entry("genericKill.player", "%1$s was killed while fighting %2$s"),
            Map.entry("magic", "%1$s was killed by magic"), Map.entry("magic.player", "%1$s was killed by magic while trying to escape %2$s"),
            Map.entry("indirectMagic", "%1$s was killed by %2$s using magic"),
            Map.entry("wither", "%1$s withered away"), Map.entry("wither.player", "%1$s withered away while fighting %2$s"),
            Map.entry("drown", "%1$s drowned"), Map.entry("drown.player", "%1$s drowned while trying to escape %2$s"),
            Map.entry("explosion", "%1$s blew up"), Map.entry("explosion.player", "%1$s was blown up by %2$s"),
            Map.entry("mob", "%1$s was slain by %2$s"), Map.entry("player", "%1$s was slain by %2$s"),
            Map.entry("inFire", "%1$s went up in flames"), Map.entry("inFire.player", "%1$s walked into fire while fighting %2$s"),
            Map.entry("onFire", "%1$s burned to death"), Map.entry("onFire.player", "%1$s was burned to a crisp while fighting %2$s"),
            Map.entry("lightningBolt", "%1$s was struck by lightning"), Map.entry("lightningBolt.player", "%1$s was struck by lightning while fighting %2$s"),
            Map.entry("lava", "%1$s tried to swim in lava"), Map.entry("lava.player", "%1$s tried to swim in lava to escape %2$s"),
            Map.entry("hotFloor", "%1$s discovered the floor was lava"), Map.entry("hotFloor.player", "%1$s walked into the danger zone due to %2$s"),
            Map.entry("inWall", "%1$s suffocated in a wall"), Map.entry("inWall.player", "%1$s suffocated in a wall while fighting %2$s"),
            Map.entry("cramming", "%1$s was squished too much"), Map.entry("starve", "%1$s starved to death"),
            Map.entry("cactus", "%1$s was pricked to death"), Map.entry("cactus.player", "%1$s walked into a cactus while trying to escape %2$s"),
            Map.entry("fall", "%1$s hit the ground too hard"), Map.entry("fall.player", "%1$s hit the ground too hard while trying to escape %2$s"),
            Map.entry("flyIntoWall", "%1$s experienced kinetic energy"), Map.entry("outOfWorld", "%1$s fell out of the world"),
            Map.entry("outOfWorld.player", "%1$s didn't want to live in the same world as %2$s"),
            Map.entry("dragonBreath", "%1$s was roasted in dragon's breath"), Map.entry("dryout", "%1$s died from dehydration"),
            Map.entry("sweetBerryBush", "%1$s was poked to death by a sweet berry bush"), Map.entry("freeze", "%1$s froze to death"),
            Map.entry("stalagmite", "%1$s was impaled on a stalagmite"), Map.entry("fallingBlock", "%1$s was squashed by a falling block"),
            Map.entry("anvil", "%1$s was squashed by a falling anvil"), Map.entry("fallingStalactite", "%1$s was skewered by a falling stalactite"),
            Map.entry("sting", "%1$s was stung to death"), Map.entry("arrow", "%1$s was shot by %2$s"),
            Map.entry("trident", "%1$s was impaled by %2$s"), Map.entry("fireworks", "%1$s went off with a bang"),
            Map.entry("fireball", "%1$s was fireballed by %2$s"), Map.entry("witherSkull", "%1$s was shot by a skull from %2$s"),
            Map.entry("thrown", "%1$s was pummeled by %2$s"), Map.entry("thorns", "%1$s was killed while trying to hurt %2$s"),
            Map.entry("sonic_boom", "%1$s was obliterated by a sonically-charged shriek"),
            Map.entry("badRespawnPoint", "%1$s was killed by [Intentional Game Design]"),
            Map.entry("outsideBorder", "%1$s left the confines of this world"));

    /**
     * Kept as a key with the type looked up once, where Minecraft's holds a Holder of the damage
     * type.
     */
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;
    /**
     * Stored but never read; Minecraft's offers getSourcePosition, this stub has no getter.
     */
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.key = key;
        this.type = DamageTypes.get(key);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this(key, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> key, Entity entity) {
        this(key, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> key) {
        this(key, null, null, null);
    }

    // The entity responsible (the shooter of an arrow, the attacker).
    public Entity getEntity() {
        return causingEntity;
    }

    public DamageType type() {
        return type;
    }

    public boolean is(ResourceKey<DamageType> other) {
        return key.equals(other);
    }

    // killCredit: the last attacker the combat tracker knows of, named when this source has no entity.
    public Component getLocalizedDeathMessage(LivingEntity killed, Entity killCredit) {
        String msgId = type.msgId();
        Entity named = causingEntity != null ? causingEntity : directEntity;
        if (named == null) {
            if (killCredit != null) {
                return translated(msgId + ".player", killed.getDisplayName(), killCredit.getDisplayName());
            }
            return translated(msgId, killed.getDisplayName());
        }
        // Unlike Minecraft, there is no .item variant that names a custom-named weapon in the
        // attacker's main hand.
        return translated(msgId, killed.getDisplayName(), named.getDisplayName());
    }

    private static Component translated(String msgId, Object... args) {
        String fallback = DEATH_TEXTS.get(msgId);
        if (fallback == null) {
            // A key missing from the table falls back to its base text: cramming.player gives
            // "%1$s was squished too much whilst fighting %2$s", a wording Minecraft lacks.
            String base = msgId.endsWith(".player") ? msgId.substring(0, msgId.length() - 7) : msgId;
            fallback = DEATH_TEXTS.getOrDefault(base, "%1$s died");
            if (!fallback.contains("%2$s") && args.length > 1) {
                fallback = fallback + " whilst fighting %2$s";
            }
        }
        return Component.translatableWithFallback("death.attack." + msgId, fallback, args);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
