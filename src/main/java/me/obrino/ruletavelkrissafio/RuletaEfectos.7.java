package me.obrino.ruletavelkrissafio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RuletaEfectos {
    private static RuletaDesafio activeChallenge;
    private static final Map<RuletaDesafio, ActiveChallengeState> activeChallenges = new EnumMap<>(RuletaDesafio.class);
    private static int elapsedTicks;
    private static final Set<RuletaDesafio> permanentChallenges = EnumSet.noneOf(RuletaDesafio.class);
    private static final Map<RuletaDesafio, Map<UUID, Long>> nextPermanentEffectTicks = new EnumMap<>(RuletaDesafio.class);
    private static final Map<UUID, LethalTrapContact> lethalTrapContacts = new HashMap<>();
    private static final Map<UUID, Long> nextMagmaLethalDamageTicks = new HashMap<>();
    private static final Set<UUID> swimmingPlayers = new HashSet<>();
    private static final Map<UUID, Integer> nextPointBlankCreeperTicks = new HashMap<>();
    private static long persistentTicks;

    private record LethalTrapContact(Identifier dimension, long position, RuletaDesafio challenge) {
    }

    private static final class ActiveChallengeState {
        private int remainingTicks;
        private int elapsedTicks;
        private int durationSeconds;

        private ActiveChallengeState(int remainingTicks, int elapsedTicks, int durationSeconds) {
            this.remainingTicks = remainingTicks;
            this.elapsedTicks = elapsedTicks;
            this.durationSeconds = durationSeconds;
        }
    }

    private static void applyPermanentChallenges(MinecraftServer server) {
        if (permanentChallenges.isEmpty()) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Spectators lose their trap state, so returning from spectator mode counts as a
                // fresh contact.
                if (player.isSpectator()) {
                    lethalTrapContacts.remove(player.getUUID());
                    nextMagmaLethalDamageTicks.remove(player.getUUID());
                    continue;
                }

                UUID playerId = player.getUUID();
                // A lethal trap that fired skips the water handling for this player on this tick.
                if (checkLethalGroundTrap(level, player)) {
                    continue;
                }

                boolean inWater = player.isInWater();
                // Leaving water drops both the swim flag and the pending drowning schedule. The
                // next time the player enters water, they pay the entry exhaustion again and get a
                // freshly randomized delay.
                if (!inWater) {
                    swimmingPlayers.remove(playerId);
                    Map<UUID, Long> waterSchedules = nextPermanentEffectTicks.get(RuletaDesafio.AGUA_PELIGROSA);
                    if (waterSchedules != null) {
                        waterSchedules.remove(playerId);
                    }
                } else if (permanentChallenges.contains(RuletaDesafio.AGUA_PELIGROSA) && swimmingPlayers.add(playerId)) {
                    player.causeFoodExhaustion(0.2F);
                }

                if (permanentChallenges.contains(RuletaDesafio.AGUA_PELIGROSA) && inWater
                    && shouldTriggerPermanentEffect(RuletaDesafio.AGUA_PELIGROSA, player, 80, 120)) {
                    player.hurtServer(level, level.damageSources().drown(), 1.0F);
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
                }
            }
        }
    }

    private static boolean checkLethalGroundTrap(ServerLevel level, ServerPlayer player) {
        BlockPos playerPosition = player.blockPosition();
        BlockPos belowPosition = playerPosition.below();
        BlockState playerState = level.getBlockState(playerPosition);
        BlockState belowState = level.getBlockState(belowPosition);
        // The magma check runs first and returns before the plate logic. While standing on magma
        // the plate contact is cleared, so stepping back onto the same plate afterwards kills
        // again.
        if (permanentChallenges.contains(RuletaDesafio.MAGMA_MORTAL) && belowState.is(Blocks.MAGMA_BLOCK)) {
            lethalTrapContacts.remove(player.getUUID());
            long nextDamageTick = nextMagmaLethalDamageTicks.getOrDefault(player.getUUID(), 0L);
            // Damage repeats at most every 10 ticks while the player stays on magma. A missing
            // entry defaults to 0, so the first contact hits at once.
            if (persistentTicks < nextDamageTick) {
                return false;
            }
            nextMagmaLethalDamageTicks.put(player.getUUID(), persistentTicks + 10L);
            player.hurtServer(level, level.damageSources().generic(), 1_000_000_000.0F);
            return true;
        }

        // Leaving magma clears the cooldown, so the next magma contact kills without waiting.
        nextMagmaLethalDamageTicks.remove(player.getUUID());
        // A plate at the player's own block is checked before one below, so the player's block
        // position wins when both hold a plate.
        BlockPos platePosition = playerState.is(BlockTags.PRESSURE_PLATES)
            ? playerPosition
            : belowState.is(BlockTags.PRESSURE_PLATES) ? belowPosition : null;
        if (permanentChallenges.contains(RuletaDesafio.PLACAS_MORTALES) && platePosition != null) {
            LethalTrapContact contact = new LethalTrapContact(level.dimension().identifier(), platePosition.asLong(), RuletaDesafio.PLACAS_MORTALES);
            // Only kill once per plate contact; standing on the same plate again does nothing.
            if (contact.equals(lethalTrapContacts.put(player.getUUID(), contact))) {
                return false;
            }
            player.hurtServer(level, level.damageSources().generic(), 1_000_000_000.0F);
            return true;
        }

        lethalTrapContacts.remove(player.getUUID());
        return false;
    }

    private static boolean shouldTriggerPermanentEffect(RuletaDesafio challenge, ServerPlayer player, int minimumIntervalTicks, int maximumIntervalTicks) {
        // Schedules are per challenge and per player. The first call only schedules the first
        // trigger and never fires on the same tick.
        Map<UUID, Long> playerSchedules = nextPermanentEffectTicks.computeIfAbsent(challenge, ignored -> new HashMap<>());
        long nextEffectTick = playerSchedules
            .computeIfAbsent(player.getUUID(), ignored -> persistentTicks + randomInterval(player, minimumIntervalTicks, maximumIntervalTicks));
        if (persistentTicks < nextEffectTick) {
            return false;
        }

        playerSchedules.put(player.getUUID(), persistentTicks + randomInterval(player, minimumIntervalTicks, maximumIntervalTicks));
        return true;
    }

    private static int randomInterval(ServerPlayer player, int minimumTicks, int maximumTicks) {
        // Both bounds are inclusive. For 80 and 120 the result falls in 80..120, and maximumTicks
        // must not be below minimumTicks.
        return minimumTicks + player.getRandom().nextInt(maximumTicks - minimumTicks + 1);
    }

    private static void applyContinuousEffects(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            switch (activeChallenge) {
                case GRAVEDAD -> {
                    if (!player.onGround() && player.getDeltaMovement().y > 0.0) {
                        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 15, 1));
                    }
                }
                case CARRERA_AGOTADORA -> {
                    if (player.isSprinting()) {
                        player.causeFoodExhaustion(0.2F);
                    }
                }
                case MALDICION_DEBILITANTE -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 25, 0));
                case OSCURIDAD_MORADA -> player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0));
                case ESCUDO_VERDE -> {
                    player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 40, 1));
                    // Every 100 ticks, 2 absorption points are added up to a cap of 4. If the
                    // player has 3, the result is 4, not 5.
                    if (elapsedTicks % 100 == 0) {
                        player.setAbsorptionAmount(Math.min(4.0F, player.getAbsorptionAmount() + 2.0F));
                    }
                }
                case FATIGA_MORADA -> {
                    // Because the effect is reapplied on each of the first 10 ticks of every
                    // 200-tick window, one 200-tick cycle yields one burst.
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
                    }
                }
                case GRAVEDAD_GLOBAL -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0));
                    }
                }
                case LENTITUD_GLOBAL -> player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 1));
                case VENENO_GLOBAL -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                    }
                }
                case VELOCIDAD_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, 25, 1));
                case SALTO_ALTO -> player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 25, 2));
                case REGENERACION -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 25, 0));
                case LLUVIA_FLORES -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 25, 0));
                case VISION_NOCTURNA -> player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0));
                case BRILLO -> player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 25, 0));
                case FUERZA_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 25, 0));
                case RESISTENCIA_VERDE -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 25, 0));
                case MANOS_DE_ORO -> player.addEffect(new MobEffectInstance(MobEffects.HASTE, 25, 1));
                case BENDICION_MAR -> {
                    player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 40, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0));
                }
                case HAMBRE_VORAZ -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 25, 3));
                case PESADILLA -> {
                    if (elapsedTicks % 200 < 10) {
                        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0));
                    }
                }
                case INVENTARIO_PESADO -> {
                    Inventory inventory = player.getInventory();
                    int occupiedSlots = 0;
                    // Slots 0 to 35 are the hotbar plus main inventory; armor and offhand are not
                    // counted. The slowness starts at 34 of 36 occupied.
                    for (int slot = 0; slot < 36; slot++) {
                        if (!inventory.getItem(slot).isEmpty()) {
                            occupiedSlots++;
                        }
                    }
                    if (occupiedSlots >= 34) {
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 2));
                    }
                }
                case DESGASTE_MORADO -> {
                    if (elapsedTicks % 100 == 0) {
                        player.addEffect(new MobEffectInstance(RuletaStatusEffects.DRENAJE_DE_VIDA, 105, 0, false, false, true));
                    }
                }
                case EXPERIENCIA_DRENADA -> {
                    // The guard keeps experience from being drained while the player has none
                    // left.
                    if (elapsedTicks % 100 == 0 && player.totalExperience > 0) {
                        player.giveExperiencePoints(-5);
                    }
                }
                case RADIACION -> damageArmorInSunlight(level, player);
                default -> {
                }
            }
        }
    }

    private static void applyPeriodicEffects(ServerLevel level) {
        // The swap covers every online player across all dimensions, so it runs only from the
        // overworld's call to avoid running once per level.
        if (activeChallenge == RuletaDesafio.INTERCAMBIO_POSICIONES) {
            if (level == level.getServer().overworld()) {
                shufflePlayerPositions(level.getServer());
            }
            return;
        }

        List<ServerPlayer> players = new ArrayList<>(level.players());
        if (players.isEmpty()) {
            return;
        }

        // The starting player rotates with each period, so when spawns are limited, the same
        // player is not always served first. For an interval of 100 at tick 250 with 3 players,
        // the start is floorMod(2, 3) = 2. Math.max guards against an interval of 0.
        int startingIndex = Math.floorMod(elapsedTicks / Math.max(1, periodicIntervalTicks(activeChallenge)), players.size());
        for (int offset = 0; offset < players.size(); offset++) {
            ServerPlayer player = players.get((startingIndex + offset) % players.size());
            if (player.isSpectator()) {
                continue;
            }

            switch (activeChallenge) {
                case ZOMBIES_ROJOS -> spawnHostile(level, player, EntityType.ZOMBIE);
                case ESQUELETOS_ROJOS -> spawnHostile(level, player, EntityType.SKELETON);
                case ARAÑAS_ROJAS -> spawnSpider(level, player);
                case TORMENTA -> spawnLightning(level, player);
                case MOCHILA_CAOTICA -> shuffleHotbar(player);
                case TELETRANSPORTE -> teleportToRandomFarLocation(level, player);
                case PURGA_INVENTARIO -> removeRandomInventoryItem(player);
                case DROP_NUTRIA -> {
                    player.heal(2.0F);
                    dropGoldenApples(level, player, 2);
                }
                case SAQUEADORES_GLOBALES -> spawnHostile(level, player, EntityType.PILLAGER);
                case BRUJAS_GLOBALES -> spawnHostile(level, player, EntityType.WITCH);
                case LLUVIA_PAN -> dropItemFromSky(level, player, Items.BREAD);
                case LLUVIA_EXPERIENCIA -> dropExperienceBottle(level, player);
                case VIENTO_GLOBAL -> applyWindGust(player);
                case EXPLOSIONES_MORADAS -> spawnHostile(level, player, EntityType.ENDERMAN);
                case CREEPER_CARGADO -> spawnChargedCreeper(level, player);
                case YUNQUE -> spawnFallingAnvil(level, player);
                case PHANTOMS_GLOBALES -> spawnPhantom(level, player, 1, 3, 0);
                case CAZA_MORADA -> spawnPhantom(level, player, 2, 6, 4);
                case VINDICADOR -> spawnVindicator(level, player);
                case POCION_RUSA -> applyRandomPotionEffect(player);
                case BLAZES_MORADOS -> spawnHostile(level, player, EntityType.BLAZE);
                case POZO_MORTAL -> {
                    placeMagmaPatch(level, player);
                    cagePlayerWithCobwebs(level, player);
                }
                default -> {
                }
            }
        }
    }

    private static void shufflePlayerPositions(MinecraftServer server) {
        List<ServerPlayer> players = new ArrayList<>();
        List<PlayerPosition> positions = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() instanceof ServerLevel level) {
                players.add(player);
                positions.add(new PlayerPosition(level, player.getX(), player.getY(), player.getZ()));
            }
        }
        // With fewer than two players a shuffle that moves everyone is impossible, so the tick
        // does nothing.
        if (players.size() < 2) {
            return;
        }

        // Swap only with earlier indices so that no player keeps their own position.
        for (int index = positions.size() - 1; index > 0; index--) {
            int swapIndex = players.get(index).getRandom().nextInt(index);
            PlayerPosition position = positions.get(index);
            positions.set(index, positions.get(swapIndex));
            positions.set(swapIndex, position);
        }

        for (int index = 0; index < players.size(); index++) {
            ServerPlayer player = players.get(index);
            PlayerPosition destination = positions.get(index);
            if (!player.teleportTo(destination.level(), destination.x(), destination.y(), destination.z(), Set.of(), player.getYRot(), player.getXRot(), false)) {
                RuletaVelkrissafio.LOGGER.error("Could not shuffle player {} to {} in {}", player.getName().getString(), destination, destination.level().dimension().identifier());
            }
        }
    }

    private record PlayerPosition(ServerLevel level, double x, double y, double z) {
    }

    private static void applyWindGust(ServerPlayer player) {
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        Vec3 velocity = player.getDeltaMovement();
        // The vertical push tops the player up to about 0.55 upward speed and never pushes down.
        // With a current y of 0.2 the push is 0.35, and with a y of 0.6 it is 0.
        player.push(Math.cos(angle) * 0.9, Math.max(0.0, 0.55 - velocity.y), Math.sin(angle) * 0.9);
    }

    private static void applyPointBlankCreepers(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                UUID playerId = player.getUUID();
                if (player.isSpectator()) {
                    nextPointBlankCreeperTicks.remove(playerId);
                    continue;
                }

                // This uses elapsedTicks, not persistentTicks, so these schedules are relative to
                // the challenge's own clock.
                int nextSpawnTick = nextPointBlankCreeperTicks
                    .computeIfAbsent(playerId, ignored -> elapsedTicks + randomInterval(player, 60, 140));
                if (elapsedTicks < nextSpawnTick) {
                    continue;
                }
                spawnPointBlankChargedCreeper(level, player);
                nextPointBlankCreeperTicks.put(playerId, elapsedTicks + randomInterval(player, 60, 140));
            }
        }
    }

    private static void spawnPointBlankChargedCreeper(ServerLevel level, ServerPlayer target) {
        if (!canSpawnAnotherMob(target)) {
            return;
        }
        Creeper creeper = EntityType.CREEPER.create(level, EntitySpawnReason.EVENT);
        LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
        if (creeper == null || lightning == null) {
            return;
        }

        // The creeper appears exactly on the target and is charged through a lightning strike that
        // is never added to the world.
        creeper.setPos(target.getX(), target.getY(), target.getZ());
        creeper.setTarget(target);
        creeper.thunderHit(level, lightning);
        if (level.addFreshEntity(creeper)) {
            // Health is set only after a successful add, so a single hit kills the creeper. A
            // rejected creeper is discarded so it doesn't linger.
            creeper.setHealth(1.0F);
            trackHostile(level, creeper, target);
        } else {
            creeper.discard();
        }
    }

    private static void damagePlayersWhoMissedHeightGoal(ServerLevel level) {
        // Damage starts counting from the halfway mark of 12000 ticks and grows by 1 every 400
        // ticks. At elapsed 6800 the phase is 800 and the damage is 3.
        int phaseTicks = elapsedTicks - 12000 / 2;
        float damage = 1.0F + phaseTicks / 400.0F;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isDeadOrDying()) {
                continue;
            }
            boolean reachedGoal = activeChallenge == RuletaDesafio.ASCENSO_MORTAL
                ? player.getY() >= Math.min(250.0, level.getMaxY() - 2.0)
                : player.getY() <= -1.0;
            if (!reachedGoal) {
                player.hurtServer(level, level.damageSources().magic(), damage);
            }
        }
    }

    private static boolean applyMoonChallenge(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || player.isDeadOrDying() || !(player.level() instanceof ServerLevel level)) {
                continue;
            }
            if (!isLookingAtMoon(level, player)) {
                continue;
            }
            // Only the first player found looking at the moon is killed each tick. The method then
            // returns true.
            player.hurtServer(level, level.damageSources().generic(), 1_000_000_000.0F);
            ActiveChallengeState moonState = activeChallenges.get(RuletaDesafio.LUNA_TRAICIONERA);
            if (moonState != null) {
                // The moon challenge's saved state is restored before it is cleared, so the
                // clearing acts on that challenge even if another one was active.
                activeChallenge = RuletaDesafio.LUNA_TRAICIONERA;
                restoreContext(moonState);
                clearActiveChallenge(server);
            }
            return true;
        }
        return false;
    }
}
