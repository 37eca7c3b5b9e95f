package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownExperienceBottle;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Effect routines for the roulette challenges: spawning and tracking hostile mobs,
// finding safe ground and checking the mob limits.
public final class RuletaEfectos {

    private static final int HOSTILE_SPAWN_ATTEMPTS = 16;

    private static RuletaDesafio activeChallenge;
    private static MinecraftServer loadedServer;

    private static final Map<RuletaDesafio, Map<ServerLevel, Map<UUID, List<Entity>>>> spawnedHostiles =
            new EnumMap<>(RuletaDesafio.class);

    /**
     * This returns true only in the Overworld, at night, with the eye able to see the sky, the
     * gaze on the moon and no blocks in between.
     */
    private static boolean isLookingAtMoon(ServerLevel level, ServerPlayer player) {
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }

        // floorMod keeps the time of day in the range 0 to 23999 even when the clock value is
        // negative. Night counts here as strictly between 12000 and 24000.
        long dayTime = Math.floorMod(level.getOverworldClockTime(), 24_000L);
        if (dayTime <= 12_000L || dayTime >= 24_000L || !level.canSeeSky(BlockPos.containing(player.getEyePosition()))) {
            return false;
        }

        Vec3 eye = player.getEyePosition();
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        probe.tick(level, eye);
        double angle = Math.toRadians(probe.getValue(EnvironmentAttributes.MOON_ANGLE, 1.0F));
        Vec3 moonDirection = new Vec3(-Math.sin(angle), Math.cos(angle), 0.0).normalize();
        Vec3 lookDirection = player.getViewVector(1.0F).normalize();
        // The look vector must fall within 6 degrees of the moon direction. Both vectors are unit
        // length, so their dot product is the cosine of the angle between them.
        if (lookDirection.dot(moonDirection) < Math.cos(Math.toRadians(6.0))) {
            return false;
        }

        // A visual ray cast 128 blocks toward the moon must reach open sky. Any block in the way
        // means the moon is hidden.
        Vec3 end = eye.add(moonDirection.scale(128.0));
        HitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS;
    }

    private static void spawnHostile(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type) {
        // The wave size depends on the active challenge, and a null activeChallenge makes this
        // switch throw. The limit check inside the loop can end a wave early.
        int waveSize = switch (activeChallenge) {
            case ZOMBIES_ROJOS -> 4;
            case ESQUELETOS_ROJOS -> 3;
            case SAQUEADORES_GLOBALES -> 2;
            default -> 1;
        };
        spawnHostile(level, player, type, waveSize);
    }

    private static void spawnHostile(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type, int waveSize) {
        if (!canSpawnAnotherMob(player)) {
            return;
        }

        for (int attempt = 0; attempt < waveSize && canSpawnAnotherMob(player); attempt++) {
            // A null create result stops the whole wave, because later attempts would fail the
            // same way. A missing safe spot only skips this one attempt.
            Mob mob = type.create(level, EntitySpawnReason.EVENT);
            if (mob == null) {
                return;
            }

            // Skeletons are placed farther out, between 7 and 11 blocks, while every other type
            // goes between 4 and 8 blocks.
            boolean skeleton = type == EntityType.SKELETON;
            BlockPos feet = skeleton
                    ? findSafeSurface(level, player, 7.0, 11.0)
                    : findSafeSurface(level, player, 4.0, 8.0);
            if (feet == null || !positionMob(level, mob, feet)) {
                mob.discard();
                continue;
            }
            if (skeleton) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            } else if (type == EntityType.PILLAGER) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
            }
            mob.setTarget(player);
            // Only entities the level actually accepted are tracked, so the limit counts never
            // include rejected spawns.
            if (level.addFreshEntity(mob)) {
                trackHostile(level, mob, player);
            }
        }
    }

    private static void dropItemFromSky(ServerLevel level, ServerPlayer player, Item item) {
        for (int i = 0; i < 3; i++) {
            double offsetX = player.getRandom().nextDouble() * 6.0 - 3.0;
            double offsetZ = player.getRandom().nextDouble() * 6.0 - 3.0;
            ItemEntity drop = new ItemEntity(
                    level,
                    player.getX() + offsetX,
                    player.getY() + 12.0,
                    player.getZ() + offsetZ,
                    new ItemStack(item)
            );
            level.addFreshEntity(drop);
        }
    }

    private static void shuffleHotbar(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // This is a Fisher-Yates shuffle over hotbar slots 0 to 8. Slot 0 takes part only as a
        // swap target, which is enough for a uniform result.
        for (int slot = 8; slot > 0; slot--) {
            int swapWith = player.getRandom().nextInt(slot + 1);
            if (slot == swapWith) {
                continue;
            }

            ItemStack stack = inventory.getItem(slot);
            inventory.setItem(slot, inventory.getItem(swapWith));
            inventory.setItem(swapWith, stack);
        }
    }

    private static void removeRandomInventoryItem(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        List<Integer> occupiedSlots = new ArrayList<>();
        // Slots 0 to 35 are the main inventory and hotbar. An empty inventory leaves the player
        // untouched.
        for (int slot = 0; slot < 36; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                occupiedSlots.add(slot);
            }
        }
        if (occupiedSlots.isEmpty()) {
            return;
        }

        ItemStack stack = inventory.getItem(occupiedSlots.get(player.getRandom().nextInt(occupiedSlots.size())));
        // Shrinking the stored stack in place removes one item. setChanged then marks the
        // inventory as modified.
        stack.shrink(1);
        inventory.setChanged();
    }

    private static void teleportToRandomFarLocation(ServerLevel level, ServerPlayer player) {
        BlockPos target = findRandomFarSurface(level, player);
        if (target == null) {
            return;
        }

        double x = target.getX() + 0.5;
        double y = target.getY();
        double z = target.getZ() + 0.5;
        // This tests the player's current box moved to the target. The teleport is cancelled if
        // the box would collide or cross the world border.
        AABB targetBox = player.getBoundingBox().move(x - player.getX(), y - player.getY(), z - player.getZ());
        if (!level.noCollision(player, targetBox) || !level.getWorldBorder().isWithinBounds(targetBox)) {
            return;
        }
        if (player.randomTeleport(x, y, z, true)) {
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0));
        }
    }

    private static BlockPos findRandomFarSurface(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            // The target lies at a random angle, 2000 to 10000 blocks away. The heightmap is read
            // for that column, which may require the chunk, and isSafeSurface still requires the
            // chunk to be loaded, so a target can fail even when the ground is fine.
            double distance = 2_000.0 + player.getRandom().nextDouble() * 8_000.0;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafeSurface(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    private static void applyRandomPotionEffect(ServerPlayer player) {
        switch (player.getRandom().nextInt(4)) {
            case 0 -> player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            case 1 -> player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 1));
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 160, 1));
            default -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
        }
    }

    private static void cagePlayerWithCobwebs(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int y = 0; y <= 1; y++) {
            placeTemporaryBlock(level, base.offset(1, y, 0), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(-1, y, 0), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(0, y, 1), Blocks.COBWEB.defaultBlockState());
            placeTemporaryBlock(level, base.offset(0, y, -1), Blocks.COBWEB.defaultBlockState());
        }
    }

    private static void spawnChargedCreeper(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 1 && canSpawnAnotherMob(player); attempt++) {
            Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
            if (creeper == null || lightning == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 6.0, 10.0);
            if (feet == null) {
                creeper.discard();
                continue;
            }

            // The creeper spawns 8 blocks above the safe ground, so the collision check is made at
            // that height rather than at the surface.
            creeper.setPos(feet.getX() + 0.5, feet.getY() + 8.0, feet.getZ() + 0.5);
            if (!isChunkLoaded(level, creeper.blockPosition()) || !level.noCollision(creeper)) {
                creeper.discard();
                continue;
            }

            creeper.setTarget(player);
            // thunderHit is applied directly, with a bolt that is never added to the level, so the
            // creeper becomes charged without a real lightning strike.
            creeper.thunderHit(level, lightning);
            if (level.addFreshEntity(creeper)) {
                trackHostile(level, creeper, player);
            }
        }
    }

    private static void spawnFallingAnvil(ServerLevel level, ServerPlayer player) {
        // The position is projected 30 ticks ahead from the current velocity. The anvil then lands
        // 3 to 5 blocks from that projected point.
        double futureX = player.getX() + player.getDeltaMovement().x * 30.0;
        double futureZ = player.getZ() + player.getDeltaMovement().z * 30.0;
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 3.0 + player.getRandom().nextDouble() * 2.0;
        // There is a single danger zone for now, and the loop also handles more entries. The limit
        // is checked before each one.
        double[][] dangerZones = {
                {futureX + Math.cos(angle) * distance, futureZ + Math.sin(angle) * distance}
        };

        for (double[] coordinates : dangerZones) {
            if (!canSpawnAnotherMob(player)) {
                return;
            }

            int x = (int) Math.floor(coordinates[0]);
            int z = (int) Math.floor(coordinates[1]);
            BlockPos samplePos = new BlockPos(x, player.getBlockY(), z);
            if (!isChunkLoaded(level, samplePos) || !level.getWorldBorder().isWithinBounds(samplePos)) {
                continue;
            }
            int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos ground = new BlockPos(x, groundY, z);
            if (!isSafeSurface(level, ground)) {
                continue;
            }

            // The anvil starts 16 blocks above the ground. It deals up to 8 damage per block
            // fallen, capped at 40, and never drops as an item.
            BlockPos anvilPos = ground.above(16);
            if (!isChunkLoaded(level, anvilPos) || !level.getWorldBorder().isWithinBounds(anvilPos)) {
                continue;
            }
            FallingBlockEntity anvil = FallingBlockEntity.fall(level, anvilPos, Blocks.ANVIL.defaultBlockState());
            if (anvil != null) {
                anvil.setHurtsEntities(8.0F, 40);
                anvil.dropItem = false;
                anvil.disableDrop();
                // The anvil counts toward the mob limits until it stops being alive.
                trackHostile(level, anvil, player);
            }
        }
    }

    private static void spawnVindicator(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 2 && canSpawnAnotherMob(player); attempt++) {
            Vindicator vindicator = EntityType.VINDICATOR.create(level, EntitySpawnReason.EVENT);
            if (vindicator == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 4.0, 7.0);
            if (feet == null || !positionMob(level, vindicator, feet)) {
                vindicator.discard();
                continue;
            }

            vindicator.setTarget(player);
            vindicator.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            vindicator.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 1));
            vindicator.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 600, 0));
            if (level.addFreshEntity(vindicator)) {
                trackHostile(level, vindicator, player);
            }
        }
    }

    private static void spawnPhantom(ServerLevel level, ServerPlayer player, int count, int firstSize, int secondSize) {
        for (int attempt = 0; attempt < count && canSpawnAnotherMob(player); attempt++) {
            Phantom phantom = EntityType.PHANTOM.create(level, EntitySpawnReason.EVENT);
            if (phantom == null) {
                return;
            }

            // The first phantom uses firstSize and every later one uses secondSize.
            int size = attempt == 0 ? firstSize : secondSize;
            phantom.setPhantomSize(size);
            BlockPos feet = findSafeSurface(level, player, 4.0, 8.0);
            if (feet == null) {
                phantom.discard();
                continue;
            }

            // The phantom is placed 10 blocks above the sampled ground.
            phantom.setPos(feet.getX() + 0.5, feet.getY() + 10.0, feet.getZ() + 0.5);
            if (!isChunkLoaded(level, phantom.blockPosition()) || !level.noCollision(phantom)) {
                phantom.discard();
                continue;
            }
            phantom.setTarget(player);
            if (level.addFreshEntity(phantom)) {
                trackHostile(level, phantom, player);
            }
        }
    }

    private static void spawnSpider(ServerLevel level, ServerPlayer player) {
        int spiders = 3;
        for (int i = 0; i < spiders && canSpawnAnotherMob(player); i++) {
            CaveSpider spider = EntityType.CAVE_SPIDER.create(level, EntitySpawnReason.EVENT);
            if (spider == null) {
                return;
            }

            BlockPos feet = findSafeSurface(level, player, 3.0, 6.0);
            if (feet == null || !positionMob(level, spider, feet)) {
                spider.discard();
                continue;
            }

            spider.setTarget(player);
            if (level.addFreshEntity(spider)) {
                trackHostile(level, spider, player);
            }
        }
    }

    private static void spawnLightning(ServerLevel level, ServerPlayer player) {
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 5.0 + player.getRandom().nextDouble() * 4.0;
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        BlockPos position = new BlockPos(x, player.getBlockY(), z);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
        // The bolt uses the player's block Y, not the ground height, so it can strike in the air
        // or underground.
        if (bolt != null && isChunkLoaded(level, position) && level.getWorldBorder().isWithinBounds(position)) {
            bolt.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
    }

    private static void dropGoldenApples(ServerLevel level, ServerPlayer player, int amount) {
        for (int i = 0; i < amount; i++) {
            ItemEntity apple = new ItemEntity(
                    level,
                    player.getX(),
                    player.getY() + 12.0,
                    player.getZ(),
                    new ItemStack(Items.GOLDEN_APPLE)
            );
            level.addFreshEntity(apple);
        }
    }

    private static void dropExperienceBottle(ServerLevel level, ServerPlayer player) {
        for (int bottle = 0; bottle < 4; bottle++) {
            double offsetX = player.getRandom().nextDouble() * 6.0 - 3.0;
            double offsetZ = player.getRandom().nextDouble() * 6.0 - 3.0;
            ThrownExperienceBottle projectile = new ThrownExperienceBottle(
                    level,
                    player.getX() + offsetX,
                    player.getY() + 12.0,
                    player.getZ() + offsetZ,
                    new ItemStack(Items.EXPERIENCE_BOTTLE)
            );
            // The horizontal drift scales with the offset, pushing each bottle slightly farther
            // outward as it falls.
            projectile.setDeltaMovement(offsetX * 0.04, -0.15, offsetZ * 0.04);
            level.addFreshEntity(projectile);
        }
    }

    /**
     * A spawn is allowed only while the tracked total is under the server-wide limit and this
     * player's tracked total is under their share. Tracked entities include falling anvils as well
     * as mobs.
     */
    private static boolean canSpawnAnotherMob(ServerPlayer player) {
        int serverMobs = 0;
        int playerMobs = 0;
        for (Map<ServerLevel, Map<UUID, List<Entity>>> desafio : spawnedHostiles.values()) {
            for (Map<UUID, List<Entity>> nivel : desafio.values()) {
                for (Map.Entry<UUID, List<Entity>> owner : nivel.entrySet()) {
                    // Dead or discarded entities are pruned here, so both counts reflect only live
                    // tracked entities. This pass is the only place the tracking lists shrink.
                    owner.getValue().removeIf(entity -> !entity.isAlive());
                    serverMobs += owner.getValue().size();
                    if (owner.getKey().equals(player.getUUID())) {
                        playerMobs += owner.getValue().size();
                    }
                }
            }
        }

        // This drops a challenge's entry once every owner list under it is empty. Inner level maps
        // and empty owner lists under a challenge that still has live entities are kept.
        spawnedHostiles.entrySet().removeIf(
                desafio -> desafio.getValue().values().stream()
                        .allMatch(nivel -> nivel.values().stream().allMatch(List::isEmpty))
        );

        // When no server is loaded, the code counts a single player. It also counts at least one
        // player, so the division below can never be by zero.
        int playerCount = loadedServer == null ? 1 : Math.max(1, loadedServer.getPlayerList().getPlayers().size());
        // The per-player share is the server limit split evenly among online players, floored at
        // 1. For example, a limit of 20 with 3 players online gives each player 6 mobs.
        int playerLimit = Math.max(1, RuletaServerConfig.mobLimit() / playerCount);
        return serverMobs < RuletaServerConfig.mobLimit() && playerMobs < playerLimit;
    }

    /**
     * Entities are filed by active challenge, then level, then owning player, and the maps are
     * created on first use. If activeChallenge is null, the EnumMap rejects it with an exception.
     */
    private static void trackHostile(ServerLevel level, Entity entity, ServerPlayer player) {
        spawnedHostiles.computeIfAbsent(activeChallenge, ignored -> new HashMap<>())
                .computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                .add(entity);
    }

    private static BlockPos findSafeSurface(ServerLevel level, ServerPlayer player, double minDistance, double maxDistance) {
        for (int attempt = 0; attempt < HOSTILE_SPAWN_ATTEMPTS; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            // The distance is uniform in [min, max). The point is floored to the block column, and
            // feet is the first block above the motion-blocking heightmap.
            double distance = minDistance + player.getRandom().nextDouble() * (maxDistance - minDistance);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafeSurface(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    /**
     * Feet and head must be air with no fluid, inside the border and in loaded chunks, and must
     * stand on a full solid-render floor that is not a hazard.
     */
    private static boolean isSafeSurface(ServerLevel level, BlockPos feet) {
        BlockPos floor = feet.below();
        if (!level.getWorldBorder().isWithinBounds(feet)
                || !isChunkLoaded(level, feet)
                || !isChunkLoaded(level, feet.above())
                || !level.getBlockState(floor).isSolidRender()
                || !level.getFluidState(feet).isEmpty()
                || !level.getFluidState(feet.above()).isEmpty()
                || !level.getBlockState(feet).isAir()
                || !level.getBlockState(feet.above()).isAir()) {
            return false;
        }
        BlockState floorState = level.getBlockState(floor);
        // The feet check is partly redundant, since feet must already be air, while the floor
        // check blocks spots such as magma. Fire and campfires are not solid-render floors, so
        // they are already rejected above.
        return !isHazard(floorState) && !isHazard(level.getBlockState(feet));
    }

    private static boolean isHazard(BlockState state) {
        return state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.POWDER_SNOW);
    }

}
