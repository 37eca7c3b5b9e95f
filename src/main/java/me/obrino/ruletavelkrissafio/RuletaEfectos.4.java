package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class RuletaEfectos {
    private static RuletaDesafio activeChallenge;
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges = new EnumMap<>(RuletaDesafio.class);
    private static int remainingTicks;
    private static int elapsedTicks;
    private static MinecraftServer loadedServer;
    private static MeteorBunkerData meteorBunkerData;
    private static final List<MeteorStrike> meteorStrikes = new ArrayList<>();
    private static final List<MeteorShockwave> meteorShockwaves = new ArrayList<>();
    private static BlockPos meteorBunker;
    private static boolean meteorGateClosed;
    private static int meteorSpawnTicks;
    private static int meteorPostCloseTicks;

    private record BunkerBlockRecord(long position, BlockState original, BlockState generated) {
    }

    private static final class MeteorShockwave {
        private final MeteorShockwaveEntity entity;

        private MeteorShockwave(MeteorShockwaveEntity entity) {
            this.entity = entity;
        }

        private boolean isAlive() {
            return this.entity.isAlive();
        }

        private void discard() {
            this.entity.discard();
        }
    }

    private static void tickActiveChallenge(MinecraftServer server) {
        // Kept aside because the moon step below can switch activeChallenge and the shared state
        // while this tick is still running.
        RuletaDesafio processingChallenge = activeChallenge;
        elapsedTicks++;
        // The meteor shower countdown freezes once the bunker gate has closed.
        if (!activeChallenge.endsOnFirstDeath() && !(activeChallenge == RuletaDesafio.LLUVIA_METEOROS && meteorGateClosed)) {
            remainingTicks--;
        }

        if (activeChallenge == RuletaDesafio.POZO_MORTAL) {
            restoreExpiredBlocks();
        }

        if (activeChallenge == RuletaDesafio.TORMENTA) {
            for (ServerLevel level : server.getAllLevels()) beginStorm(level);
        }

        if (elapsedTicks % 10 == 0) {
            for (ServerLevel level : server.getAllLevels()) applyContinuousEffects(level);
        }

        if (activeChallenge == RuletaDesafio.CREEPER_A_QUEMARROPA) applyPointBlankCreepers(server);

        if (activeChallenge == RuletaDesafio.LLUVIA_METEOROS) {
            tickMeteorShower(server);

            // Runs once, when the countdown first reaches zero. The gate turns to bedrock, players
            // get 2400 ticks of damage outside the bunker, and the state is saved so a restart
            // resumes behind the closed gate.
            if (!meteorGateClosed && remainingTicks <= 0) {
                meteorGateClosed = true;
                remainingTicks = 0;
                meteorPostCloseTicks = 2400;
                closeMeteorBunkerGate(server.overworld());
                broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_gate_closing", 120);
                saveEventRuntime(server);
            }

            if (meteorGateClosed) {
                if (elapsedTicks % 10 == 0) damagePlayersOutsideBunker(server);
                // Clamped at zero so the counter cannot go negative; the gate opens on the first
                // tick it reaches zero.
                meteorPostCloseTicks = Math.max(0, meteorPostCloseTicks - 1);
                if (meteorPostCloseTicks == 0) {
                    openMeteorBunkerGate(server.overworld());
                    broadcastMeteorMessage(server, "message.ruleta_velkrissafio.meteor_gate_opened");
                    clearActiveChallenge(server);
                }
                // While the gate is closed, the rest of the tick is skipped, so no height, moon or
                // periodic effects run during the post-close phase.
                return;
            }
        }

        // Height goals are only checked after the first 6000 ticks, then every 100 ticks: damage
        // falls at elapsed 6100, 6200 and so on, and never at exactly 6000.
        if (activeChallenge.isHeightChallenge() && elapsedTicks > 6000 && (elapsedTicks - 6000) % 100 == 0) {
            for (ServerLevel level : server.getAllLevels()) damagePlayersWhoMissedHeightGoal(level);
        }

        if (activeChallenge == RuletaDesafio.LUNA_TRAICIONERA) {
            applyMoonChallenge(server);
            // applyMoonChallenge may end or replace the running challenge; if this one is gone,
            // stop here rather than tick a challenge that no longer exists.
            if (!activeChallenges.containsKey(processingChallenge)) return;
            // Put back this challenge's static context, since applying the moon challenge can
            // leave activeChallenge and the shared fields pointing at another challenge.
            activeChallenge = processingChallenge;
            restoreContext(activeChallenges.get(processingChallenge));
        }

        // Height, point-blank creeper and meteor challenges have their own timing above, so they
        // are kept out of the generic periodic effects.
        if (!activeChallenge.isHeightChallenge()
                && activeChallenge != RuletaDesafio.CREEPER_A_QUEMARROPA
                && activeChallenge != RuletaDesafio.LLUVIA_METEOROS
                && elapsedTicks % periodicIntervalTicks(activeChallenge) == 0) {
            for (ServerLevel level : server.getAllLevels()) applyPeriodicEffects(level);
        }

        if (remainingTicks <= 0
                && activeChallenge != RuletaDesafio.LLUVIA_METEOROS) clearActiveChallenge(loadedServer);
    }

    private static void createMeteorBunker(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // A bunker left over from an earlier shower is rebuilt in place.
        if (meteorBunkerData.hasBunker() && meteorBunkerData.cleanupPending()) {
            meteorBunker = new BlockPos(meteorBunkerData.bunkerX(), meteorBunkerData.bunkerY(), meteorBunkerData.bunkerZ());
            meteorBunkerData.setCleanupPending(false);
            buildMeteorBunker(level);
            return;
        }
        double sumX = 0;
        double sumZ = 0;
        int players = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != level || player.isSpectator()) continue;
            sumX += player.getX();
            sumZ += player.getZ();
            players++;
        }
        // With no eligible overworld players the center stays at 0, 0.
        if (players > 0) {
            sumX /= players;
            sumZ /= players;
        }
        meteorBunker = findFlatMeteorBunkerSite(level, sumX, sumZ);
        meteorGateClosed = false;
        buildMeteorBunker(level);
        saveEventRuntime(server);
    }

    private static void tickMeteorBunkerCleanup(MinecraftServer server) {
        if (meteorBunkerData == null || !meteorBunkerData.cleanupPending()
                || isChallengeActive(RuletaDesafio.LLUVIA_METEOROS) || !meteorBunkerData.hasBunker()) return;

        ServerLevel level = server.overworld();
        BlockPos center = new BlockPos(meteorBunkerData.bunkerX(), meteorBunkerData.bunkerY(), meteorBunkerData.bunkerZ());
        // Wait until no player is near before removing the bunker.
        for (ServerPlayer player : level.players()) {
            // Uses squared distance, so 48 × 48 = 2304 means a 48-block radius measured from the
            // middle of the center block.
            if (!player.isSpectator() && player.distanceToSqr(
                    center.getX() + 0.5, center.getY(), center.getZ() + 0.5) <= 48.0 * 48.0) return;
        }

        for (BunkerBlockRecord record : meteorBunkerData.records()) {
            BlockPos position = BlockPos.of(record.position());
            // A block is restored only if it still holds what the bunker placed; blocks players
            // changed since then are left as they are.
            if (level.getBlockState(position).equals(record.generated())) {
                level.setBlock(position, record.original(), 3);
            }
        }
        meteorBunkerData.clear();
        level.getDataStorage().scheduleSave();
    }

    private static BlockPos findFlatMeteorBunkerSite(ServerLevel level, double centerX, double centerZ) {
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        // Tries 12 random points on a ring 192 to 256 blocks from the players' average position
        // and keeps the lowest score; a point is skipped if it lies outside the border or any
        // sampled chunk is unloaded.
        for (int i = 0; i < 12; i++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            double distance = 192.0
                    + level.getRandom().nextDouble() * 64.0;
            int x = (int) Math.floor(centerX + Math.cos(angle) * distance);
            int z = (int) Math.floor(centerZ + Math.sin(angle) * distance);
            BlockPos sample = new BlockPos(x, level.getMinY(), z);
            if (!level.getWorldBorder().isWithinBounds(sample) || !isChunkLoaded(level, sample)) continue;

            int centerY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            int minY = centerY;
            int maxY = centerY;
            int variation = 0;
            int liquidSamples = 0;
            boolean allLoaded = true;
            // Samples a 5 × 5 grid (X steps of 3, Z steps of 2) across the 15 × 11 footprint.
            for (int offsetX = -6; offsetX <= 6; offsetX += 3) {
                for (int offsetZ = -4; offsetZ <= 4; offsetZ += 2) {
                    int sampleX = x + offsetX;
                    int sampleZ = z + offsetZ;
                    if (!isChunkLoaded(level, new BlockPos(sampleX, level.getMinY(), sampleZ))) {
                        allLoaded = false;
                        continue;
                    }
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, sampleX, sampleZ);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    variation += Math.abs(y - centerY);
                    // Checks the fluid one block below the surface height, which is where the
                    // floor would rest.
                    if (!level.getFluidState(new BlockPos(sampleX, y - 1, sampleZ)).isEmpty()) liquidSamples++;
                }
            }
            if (!allLoaded) continue;
            // Lower is flatter and drier.
            int score = (maxY - minY) * 100 + variation + liquidSamples * 500;
            if (score < bestScore) {
                bestScore = score;
                best = new BlockPos(x, centerY, z);
            }
        }
        if (best != null) return best;

        // Fallback when no sample qualified: one more random ring point, or the players' center if
        // that point is outside the border. Chunk loading is not checked here.
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        double distance = 192.0 + level.getRandom().nextDouble() * 64.0;
        int x = (int) Math.floor(centerX + Math.cos(angle) * distance);
        int z = (int) Math.floor(centerZ + Math.sin(angle) * distance);
        if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, level.getMinY(), z))) {
            x = (int) Math.floor(centerX);
            z = (int) Math.floor(centerZ);
        }
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    private static void buildMeteorBunker(ServerLevel level) {
        // A saved record list for the same position is applied again instead of re-snapshotting,
        // because the world there already holds bunker blocks and capturing them now would lose
        // the true originals.
        boolean canReuseSavedBunker = meteorBunkerData.hasBunker()
                && meteorBunkerData.bunkerX() == meteorBunker.getX()
                && meteorBunkerData.bunkerY() == meteorBunker.getY()
                && meteorBunkerData.bunkerZ() == meteorBunker.getZ()
                && !meteorBunkerData.records().isEmpty();
        if (!canReuseSavedBunker) {
            List<BunkerBlockRecord> records = new ArrayList<>();
            int halfWidth = 7;
            int halfDepth = 5;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                for (int z = -halfDepth; z <= halfDepth; z++) {
                    for (int y = 0; y < 8; y++) {
                        BlockPos position = meteorBunker.offset(x, y, z);
                        BlockState state = meteorBunkerBlockState(x, y, z);
                        BlockState original = level.getBlockState(position);
                        // Only positions that actually change are recorded, so cleanup restores
                        // just those.
                        if (!original.equals(state)) records.add(new BunkerBlockRecord(position.asLong(), original, state));
                    }
                }
            }
            meteorBunkerData.setBunker(meteorBunker, records);
            level.getDataStorage().scheduleSave();
        }
        // Records are placed every time, so a reused bunker is fully rebuilt.
        for (BunkerBlockRecord record : meteorBunkerData.records()) {
            level.setBlock(BlockPos.of(record.position()), record.generated(), 3);
        }
    }

    // Floor, ceiling, lanterns and walls with a doorway on the negative Z side.
    private static BlockState meteorBunkerBlockState(int x, int y, int z) {
        // The layout covers x -7..7, z -5..5, y 0..7 above meteorBunker.
        if (y == 0) return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        if (y == 7) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (y == 6
                && (Math.abs(x) == 4 && Math.abs(z) == 3
                || x == 0 && z == 0)) return Blocks.SEA_LANTERN.defaultBlockState();

        boolean wall = Math.abs(x) == 7 || Math.abs(z) == 5;
        // The doorway is x -1..1 at z = -5 for y ≤ 3. Since y = 0 is already the floor, the
        // opening covers y 1..3, which matches the blocks the gate methods fill.
        boolean gate = z == -5
                && Math.abs(x) <= 1
                && y <= 3;
        if (!wall || gate) return Blocks.AIR.defaultBlockState();

        if (Math.abs(x) == 7 && Math.abs(z) == 5) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        // Frames the doorway with pillars at x = ±2 up to y 4.
        if (z == -5 && Math.abs(x) == 2
                && y <= 4) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        return y == 1 || y == 6
                ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void closeMeteorBunkerGate(ServerLevel level) {
        if (meteorBunker == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlock(meteorBunker.offset(x, y, -5),
                        Blocks.BEDROCK.defaultBlockState(), 3);
            }
        }
    }

    private static void openMeteorBunkerGate(ServerLevel level) {
        if (meteorBunker == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlock(meteorBunker.offset(x, y, -5),
                        Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private static boolean isProtectedMeteorBunkerBlock(LevelAccessor world, BlockPos position) {
        // Protection holds while the shower runs and while cleanup is pending. It uses the saved
        // bunker box (±7 X, ±5 Z, 8 tall), so it must match the build dimensions.
        return (isChallengeActive(RuletaDesafio.LLUVIA_METEOROS)
                || meteorBunkerData != null && meteorBunkerData.cleanupPending())
                && world instanceof ServerLevel level
                && level == level.getServer().overworld()
                && meteorBunkerData != null
                && position.getX() >= meteorBunkerData.bunkerX() - 7
                && position.getX() <= meteorBunkerData.bunkerX() + 7
                && position.getZ() >= meteorBunkerData.bunkerZ() - 5
                && position.getZ() <= meteorBunkerData.bunkerZ() + 5
                && position.getY() >= meteorBunkerData.bunkerY()
                && position.getY() < meteorBunkerData.bunkerY() + 8;
    }

    private static void tickMeteorShower(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Iterated backwards so removing an entry does not shift the indexes still to be visited.
        for (int i = meteorShockwaves.size() - 1; i >= 0; i--) {
            if (!meteorShockwaves.get(i).isAlive()) meteorShockwaves.remove(i);
        }

        // A meteor is spawned on the first tick once meteorSpawnTicks is at or below zero, then
        // one every 100 ticks.
        if (--meteorSpawnTicks <= 0) {
            spawnMeteor(level);
            meteorSpawnTicks = 100;
        }

        for (int i = meteorStrikes.size() - 1; i >= 0; i--) {
            MeteorStrike meteor = meteorStrikes.get(i);
            meteor.updateFireTrail();
            double x = meteor.centerEntity().getX();
            double y = meteor.centerEntity().getY();
            double z = meteor.centerEntity().getZ();
            // Particles are sent only every third tick to limit traffic.
            if (meteor.ticksUntilImpact % 3 == 0) {
                meteor.level().sendParticles(ParticleTypes.FLAME, x, y, z, 42, 3.0, 3.0, 3.0, 0.08);
                for (int ring = 0; ring < 8; ring++) {
                    double angle = Math.PI * 2 * ring / 8.0;
                    double px = x + Math.cos(angle) * 3.2;
                    double pz = z + Math.sin(angle) * 3.2;
                    double py = y + Math.sin(angle * 2.0 + meteor.ticksUntilImpact * 0.08);
                    meteor.level().sendParticles(ParticleTypes.FLAME, px, py, pz, 6, 0.45, 0.8, 0.45, 0.04);
                }
                for (int trail = 1; trail <= 15; trail++) {
                    double py = y + trail * 4.0;
                    meteor.level().sendParticles(ParticleTypes.FLAME, x, py, z, 4, 1.1, 0.8, 1.1, 0.02);
                    meteor.level().sendParticles(ParticleTypes.LARGE_SMOKE, x, py, z, 2, 0.8, 0.7, 0.8, 0.01);
                }
            }
            // A meteor detonates on landing, when its entity dies or when its countdown runs out.
            // It is discarded first so its own entity is gone before the explosion.
            if (meteor.centerEntity().onGround() || !meteor.centerEntity().isAlive() || --meteor.ticksUntilImpact <= 0) {
                meteor.discard();
                detonateMeteor(meteor);
                meteorStrikes.remove(i);
            }
        }
    }

    private static void detonateMeteor(MeteorStrike meteor) {
        ServerLevel level = meteor.level();
        double x = meteor.centerEntity().getX();
        // The impact height comes from meteor.position(), while X and Z follow the center entity.
        double y = meteor.position().getY();
        double z = meteor.centerEntity().getZ();
        AABB itemArea = new AABB(
                x - 24.0, y - 24.0, z - 24.0,
                x + 24.0, y + 24.0, z + 24.0);
        // Items already lying around survive; drops created by the impact are removed.
        Set<UUID> itemsBeforeImpact = new HashSet<>();
        // Snapshot of item IDs taken before the blast, used afterward to tell the blast's drops
        // apart from items that were already there.
        for (ItemEntity item : level.getEntities(EntityType.ITEM, itemArea, item -> true)) itemsBeforeImpact.add(item.getUUID());
        applyMeteorShockwave(level, x, y, z);
        ExplosionDamageCalculator damage = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldBlockExplode(Explosion explosion, BlockGetter reader, BlockPos position, BlockState state, float power) {
                double dx = position.getX() + 0.5 - x;
                double dy = position.getY() + 0.5 - y;
                double dz = position.getZ() + 0.5 - z;
                // Blocks are broken only within 21 blocks (21² = 441), and bunker blocks never
                // are.
                boolean inside = dx * dx + dy * dy + dz * dz <= 441.0;
                return inside && !isProtectedMeteorBunkerBlock(level, position) && super.shouldBlockExplode(explosion, reader, position, state, power);
            }

            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                double dx = entity.getX() - x;
                double dy = entity.getY() - y;
                double dz = entity.getZ() - z;
                // Entities are damaged within 24 blocks (24² = 576), the same half-size as the
                // item box; players inside the bunker are spared.
                boolean inside = dx * dx + dy * dy + dz * dz <= 576.0;
                return inside
                        && (!(entity instanceof ServerPlayer player) || !isInsideMeteorBunker(level, player))
                        && super.shouldDamageEntity(explosion, entity);
            }
        };
        // Power 40 with ExplosionInteraction.NONE; the calculator above does the range limiting,
        // and the crater is carved separately.
        level.explode(null, Explosion.getDefaultDamageSource(level, null), damage, x, y, z, 40.0F, false, Level.ExplosionInteraction.NONE);
        carveMeteorCrater(level, x, y, z);
        for (ItemEntity item : level.getEntities(EntityType.ITEM, itemArea, item -> !itemsBeforeImpact.contains(item.getUUID()))) {
            item.discard();
        }
        spreadVanillaMeteorExplosionVisual(level, x, y, z);
        level.playSound(null, meteor.position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.0F, 0.55F);
        level.playSound(null, meteor.position(), RuletaSounds.METEOR_IMPACT, SoundSource.HOSTILE, 8.0F, 1.0F);
        MeteorShockwaveEntity shockwave = new MeteorShockwaveEntity(MeteorShockwaveEntity.TYPE, level);
        shockwave.setPos(x, y, z);
        // The bounding box is enlarged by 50 blocks in each direction around the shockwave entity.
        shockwave.setBoundingBox(shockwave.getBoundingBox().inflate(50.0));
        // Tracked only if the entity joined the world; otherwise it is discarded so nothing
        // dangling is kept.
        if (level.addFreshEntity(shockwave)) meteorShockwaves.add(new MeteorShockwave(shockwave));
        else shockwave.discard();
    }
}
