// Stand-in for Minecraft's ServerLevel: a server dimension that ticks its time, weather and entities, and owns the saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/**
 * Keeps a dimension's entities in one list instead of chunks and ticks them all; only the
 * overworld holds the clock and weather, and effects print to the console instead of reaching
 * clients.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    // The overworld's weather clock (the game's ServerLevelData fields).
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    // Stand-in constructor: MinecraftServer makes its three levels with it.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, SavedDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
        loadBlocks(blocksFile());
    }

    // Where this level's changed blocks are kept between starts (written when the server stops).
    public java.nio.file.Path blocksFile() {
        return Host.runDir.resolve("world/blocks/" + dimension().identifier().getPath() + ".txt");
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    private boolean isOverworld() {
        return dimension().equals(OVERWORLD);
    }

    // ---- the tick ----

    // One tick: time and weather move on (the overworld's clock is shared), then every live entity ticks; removed ones are dropped.
    public void tick(BooleanSupplier hasTimeLeft) {
        if (isOverworld()) {
            // Unlike the game, the weather moves on every tick whatever the game rule that can
            // stop the weather cycle says.
            advanceWeatherCycle();
            gameTime++;
            dayTime++;
        }
        // The game ticks passengers through their vehicle; here each live entity in the list is
        // ticked directly.
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        entities.removeIf(entity -> entity.isRemoved() || entity.level() != this);
    }

    private void advanceWeatherCycle() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            thunderTime = thundering ? 0 : 1;
            rainTime = raining ? 0 : 1;
            thundering = false;
            raining = false;
        } else {
            if (thunderTime > 0) {
                if (--thunderTime == 0) {
                    thundering = !thundering;
                }
            } else {
                thunderTime = thundering ? between(3600, 15600) : between(12000, 180000);
            }
            if (rainTime > 0) {
                if (--rainTime == 0) {
                    raining = !raining;
                }
            } else {
                rainTime = raining ? between(12000, 24000) : between(12000, 180000);
            }
        }
        oThunderLevel = thunderLevel;
        thunderLevel = Math.clamp(thunderLevel + (thundering ? 0.01F : -0.01F), 0.0F, 1.0F);
        oRainLevel = rainLevel;
        rainLevel = Math.clamp(rainLevel + (raining ? 0.01F : -0.01F), 0.0F, 1.0F);
    }

    private int between(int min, int max) {
        return min + getRandom().nextInt(max - min + 1);
    }

    // ---- time (the nether and the end read the overworld's clock) ----

    @Override
    public long getGameTime() {
        return isOverworld() ? gameTime : server.overworld().getGameTime();
    }

    @Override
    public long getDayTime() {
        return isOverworld() ? dayTime : server.overworld().getDayTime();
    }

    public void setDayTime(long time) {
        if (isOverworld()) {
            dayTime = time;
        } else {
            server.overworld().setDayTime(time);
        }
    }

    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The game uses the world's difficulty and the chunk's inhabited time; this stub fixes
        // both.
        return new DifficultyInstance(2, getGameTime(), 0L, getMoonBrightness());
    }

    // The world spawn: the top of the ground at 0, 0.
    public BlockPos getSharedSpawnPos() {
        return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
    }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        // A fresh list on each call, unlike the game's live player list, so changes to it do not
        // reach the level.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity.getType() == type && entity.getBoundingBox().intersects(area)) {
                @SuppressWarnings("unchecked")
                T cast = (T) entity;
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity.getType() == type) {
                @SuppressWarnings("unchecked")
                T cast = (T) entity;
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    // A joining player enters the level (the game's addNewPlayer).
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    // A leaving player is taken out at once.
    public void removePlayerImmediately(ServerPlayer player) {
        entities.remove(player);
    }

    // ---- effects ----

    // No client draws particles here; returns how many players are close enough to have seen them.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return sendParticles(particle, false, false, x, y, z, count, xDist, yDist, zDist, speed);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                                                         int count, double xDist, double yDist, double zDist, double speed) {
        double range = overrideLimiter ? 512.0 : 32.0;
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= range * range) {
                seen++;
            }
        }
        return seen;
    }

    @Override
    public void explode(net.minecraft.world.entity.Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        ServerExplosion explosion = new ServerExplosion(this, source, damageSource, calculator, new Vec3(x, y, z), radius, fire,
                interaction.blockInteraction());
        explosion.explode();
        // The game sends nearby players an explosion packet carrying the sound; this stub only
        // prints the sound.
        Host.print(String.format(java.util.Locale.ROOT, "[sound] minecraft:entity.generic.explode at %.1f %.1f %.1f", x, y, z));
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
