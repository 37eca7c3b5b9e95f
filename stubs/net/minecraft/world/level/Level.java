// Stand-in for Minecraft's Level: a flat world (blocks kept in a map over a plain ground), its entities, time of day and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SEA_LEVEL = 63;
    public static final int TICKS_PER_DAY = 24000;
    // Light emitted by the blocks that give light (by block id).
    private static final Map<String, Integer> LIGHT_SOURCES = Map.ofEntries(Map.entry("fire", 15), Map.entry("soul_fire", 10),
            Map.entry("campfire", 15), Map.entry("soul_campfire", 10), Map.entry("sea_lantern", 15), Map.entry("glowstone", 15),
            Map.entry("lava", 15), Map.entry("torch", 14), Map.entry("wall_torch", 14), Map.entry("lantern", 15),
            Map.entry("jack_o_lantern", 15), Map.entry("shroomlight", 15), Map.entry("magma_block", 3));
    private static final float[] MOON_BRIGHTNESS = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    // Blocks that differ from the ground, per column (x, z) and then by y.
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected float oRainLevel;
    protected float rainLevel;
    protected float oThunderLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // Only the overworld has a sky (sky light, weather, a moon).
    public boolean hasSkyLight() {
        return dimension.equals(OVERWORLD);
    }

    // ---- blocks ----

    @Override
    public int getMinY() {
        // Every dimension gets the overworld's build range here, y -64 to 319, and the same flat
        // ground; in the game the nether and the end run from 0 to 255.
        return MIN_Y;
    }

    @Override
    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    // The flat ground: bedrock at the bottom, stone, three dirt, grass on top at y 63, air above.
    protected BlockState groundState(int y) {
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        } else if (y < SEA_LEVEL - 3) {
            return Blocks.STONE.defaultBlockState();
        } else if (y < SEA_LEVEL) {
            return Blocks.DIRT.defaultBlockState();
        } else if (y == SEA_LEVEL) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    protected BlockState stateAt(int x, int y, int z) {
        if (isOutsideBuildHeight(y)) {
            return Blocks.AIR.defaultBlockState();
        }
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        BlockState set = column == null ? null : column.get(y);
        return set != null ? set : groundState(y);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return stateAt(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // Always null, even for blocks whose Properties ask for a block entity; the game returns
        // the block entity stored at that position.
        return null;
    }

    // Returns false when nothing changed (same state, or outside the build height), as the game does.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are never read, so a change brings no neighbour updates, block callbacks or
        // client updates, which the game's setBlock sends according to those flags.
        if (isOutsideBuildHeight(pos) || getBlockState(pos).equals(state)) {
            return false;
        }
        long key = columnKey(pos.getX(), pos.getZ());
        TreeMap<Integer, BlockState> column = columns.computeIfAbsent(key, k -> new TreeMap<>());
        if (state.equals(groundState(pos.getY()))) {
            column.remove(pos.getY());
            if (column.isEmpty()) {
                columns.remove(key);
            }
        } else {
            column.put(pos.getY(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    // The blocks that differ from the ground are kept in a file, one "x y z block" a line (the game's region files).
    public void saveBlocks(java.nio.file.Path file) {
        List<String> lines = new ArrayList<>();
        columns.forEach((key, column) -> column.forEach((y, state) ->
                lines.add((int) (key >> 32) + " " + y + " " + (int) (long) key + " " + state.getBlock().getId())));
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.write(file, lines);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    protected void loadBlocks(java.nio.file.Path file) {
        try {
            for (String line : java.nio.file.Files.exists(file) ? java.nio.file.Files.readAllLines(file) : List.<String>of()) {
                String[] w = line.split(" ");
                setBlock(new BlockPos(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])),
                        net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[3])).defaultBlockState(), 3);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // Breaks the block; with dropBlock the block's own item drops (there are no loot tables here).
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // For a block holding a fluid the current state is set again, so setBlock reports no
        // change and nothing drops; the game puts the fluid's own block there instead. No break
        // particles, sound or game event are sent here either.
        boolean changed = setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : state, 3);
        if (changed && dropBlock && !isClientSide()) {
            ItemStack drop = new ItemStack(state.getBlock().asItem());
            if (!drop.isEmpty()) {
                ItemEntity item = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
                item.setDefaultPickUpDelay();
                addFreshEntity(item);
            }
        }
        return changed;
    }

    // ---- heights and light ----

    // The y just above the highest block of this kind in the column.
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        int top = Math.max(SEA_LEVEL, column == null ? MIN_Y : column.lastKey());
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(stateAt(x, y, z))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public int getHeight(Heightmap.Types type, BlockPos pos) {
        return getHeight(type, pos.getX(), pos.getZ());
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // True when no full opaque block is above the position.
    public boolean canSeeSky(BlockPos pos) {
        int x = pos.getX();
        int z = pos.getZ();
        for (int y = pos.getY() + 1; y <= SEA_LEVEL; y++) {
            if (stateAt(x, y, z).isSolidRender()) {
                return false;
            }
        }
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        if (column != null) {
            for (BlockState state : column.tailMap(Math.max(pos.getY(), SEA_LEVEL), false).values()) {
                if (state.isSolidRender()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Stored light: sky light is 15 under the open sky and 0 under a block; block light falls by one per
    // block (counted along the axes, walls are not considered) from the light sources that were set.
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        }
        int light = 0;
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.getX() + dx, pos.getZ() + dz));
                if (column == null) {
                    continue;
                }
                int flat = Math.abs(dx) + Math.abs(dz);
                for (Map.Entry<Integer, BlockState> entry : column.subMap(pos.getY() - 14, true, pos.getY() + 14, true).entrySet()) {
                    int emitted = LIGHT_SOURCES.getOrDefault(entry.getValue().getBlock().getId().getPath(), 0);
                    light = Math.max(light, emitted - flat - Math.abs(entry.getKey() - pos.getY()));
                }
            }
        }
        return light;
    }

    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    // The light level a mob spawn check sees: the sky light lowered by night and weather.
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, getSkyDarken());
    }

    // ---- time ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // 0 at noon, 0.5 at midnight (the game's smoothed curve).
    public float getTimeOfDay(float partialTick) {
        double d = frac(getDayTime() / (double) TICKS_PER_DAY - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    // In radians, as the game gives it.
    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * (float) (Math.PI * 2.0);
    }

    public int getMoonPhase() {
        return (int) Math.floorMod(getDayTime() / TICKS_PER_DAY, 8L);
    }

    public float getMoonBrightness() {
        return MOON_BRIGHTNESS[getMoonPhase()];
    }

    // 0 in full daylight, 11 at midnight; rain and thunder darken the sky.
    public int getSkyDarken() {
        float f = getTimeOfDay(1.0F);
        float g = 1.0F - ((float) Math.cos(f * Math.PI * 2.0) * 2.0F + 0.2F);
        g = 1.0F - Math.clamp(g, 0.0F, 1.0F);
        g *= 1.0F - getRainLevel(1.0F) * 5.0F / 16.0F;
        g *= 1.0F - getThunderLevel(1.0F) * 5.0F / 16.0F;
        return (int) ((1.0F - g) * 11.0F);
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }

    // ---- weather ----

    public float getRainLevel(float partialTick) {
        return oRainLevel + (rainLevel - oRainLevel) * partialTick;
    }

    public void setRainLevel(float level) {
        float clamped = Math.clamp(level, 0.0F, 1.0F);
        oRainLevel = clamped;
        rainLevel = clamped;
    }

    public float getThunderLevel(float partialTick) {
        return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        float clamped = Math.clamp(level, 0.0F, 1.0F);
        oThunderLevel = clamped;
        thunderLevel = clamped;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    // Every live entity of this level (a copy).
    public List<Entity> getAllEntities() {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.level() == this) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public abstract List<? extends Player> players();

    // ---- collisions and rays (blocks are whole cubes) ----

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // True when no solid block overlaps the box.
    public boolean noCollision(Entity entity, AABB box) {
        int minX = (int) Math.floor(box.minX);
        int minY = (int) Math.floor(box.minY);
        int minZ = (int) Math.floor(box.minZ);
        int maxX = (int) Math.ceil(box.maxX) - 1;
        int maxY = (int) Math.ceil(box.maxY) - 1;
        int maxZ = (int) Math.ceil(box.maxZ) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (stateAt(x, y, z).isSolid()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Walks the ray block by block and stops at the first block (or fluid) the context picks.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double maxY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = nearest(-dx, -dy, -dz);
        while (t <= 1.0) {
            BlockState state = stateAt(x, y, z);
            if (context.block().stops(state) || context.fluid().canPick(state.getFluidState())) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, new BlockPos(x, y, z), false);
            }
            if (maxX < maxY && maxX < maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY < maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- chunks: every chunk inside the border counts as loaded ----

    public boolean hasChunk(int chunkX, int chunkZ) {
        return worldBorder.isWithinBounds(chunkX * 16.0 + 8.0, chunkZ * 16.0 + 8.0);
    }

    // ---- sounds and explosions ----

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only prints a line through Host.print and ignores volume, pitch and the excepted entity;
        // the game sends the sound to the players near the position, leaving out the excepted one.
        Host.print("[sound] " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public void explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // only a server level explodes (ServerLevel overrides this)
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER;

        // Mob griefing and the decay rules are at their defaults.
        public Explosion.BlockInteraction blockInteraction() {
            return switch (this) {
                case NONE -> Explosion.BlockInteraction.KEEP;
                case BLOCK, MOB -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
                case TNT -> Explosion.BlockInteraction.DESTROY;
                case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            };
        }
    }
}
