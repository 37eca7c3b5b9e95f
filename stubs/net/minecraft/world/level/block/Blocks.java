// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the stand-in use, registered under
// minecraft:<name>, each with its hardness, solidity and the block tags it belongs to.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

/**
 * Holds only a subset of the game's blocks, and each block belongs only to the tags passed here;
 * in the game most of these blocks also sit in further tags (dirt, the mineable tags and others),
 * so an is(tag) check on those tags is false in this stub.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block.Properties.of().strength(0F).air());
    public static final Block STONE = register("stone", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block GRANITE = register("granite", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block DIORITE = register("diorite", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block ANDESITE = register("andesite", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block DEEPSLATE = register("deepslate", Block.Properties.of().strength(3F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block TUFF = register("tuff", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block GRASS_BLOCK = register("grass_block", Block.Properties.of().strength(0.6F));
    public static final Block DIRT = register("dirt", Block.Properties.of().strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", Block.Properties.of().strength(2F));
    public static final Block BEDROCK = register("bedrock", Block.Properties.of().strength(-1F));
    public static final Block WATER = register("water", Block.Properties.of().strength(100F).liquid(Fluids.WATER.defaultFluidState()));
    public static final Block LAVA = register("lava", Block.Properties.of().strength(100F).liquid(Fluids.LAVA.defaultFluidState()).lightLevel(15));
    public static final Block SAND = register("sand", Block.Properties.of().strength(0.5F));
    public static final Block GRAVEL = register("gravel", Block.Properties.of().strength(0.6F));
    public static final Block OAK_LOG = register("oak_log", Block.Properties.of().strength(2F).tags(BlockTags.LOGS));
    public static final Block BIRCH_LOG = register("birch_log", Block.Properties.of().strength(2F).tags(BlockTags.LOGS));
    public static final Block SPRUCE_LOG = register("spruce_log", Block.Properties.of().strength(2F).tags(BlockTags.LOGS));
    public static final Block OAK_PLANKS = register("oak_planks", Block.Properties.of().strength(2F));
    public static final Block OAK_LEAVES = register("oak_leaves", Block.Properties.of().strength(0.2F).noOcclusion().tags(BlockTags.LEAVES));
    public static final Block BIRCH_LEAVES = register("birch_leaves", Block.Properties.of().strength(0.2F).noOcclusion().tags(BlockTags.LEAVES));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", Block.Properties.of().strength(0.2F).noOcclusion().tags(BlockTags.LEAVES));
    public static final Block COAL_ORE = register("coal_ore", Block.Properties.of().strength(3F).tags(BlockTags.COAL_ORES));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.COAL_ORES));
    public static final Block IRON_ORE = register("iron_ore", Block.Properties.of().strength(3F).tags(BlockTags.IRON_ORES));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.IRON_ORES));
    public static final Block COPPER_ORE = register("copper_ore", Block.Properties.of().strength(3F).tags(BlockTags.COPPER_ORES));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.COPPER_ORES));
    public static final Block GOLD_ORE = register("gold_ore", Block.Properties.of().strength(3F).tags(BlockTags.GOLD_ORES));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.GOLD_ORES));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", Block.Properties.of().strength(3F).tags(BlockTags.GOLD_ORES));
    public static final Block REDSTONE_ORE = register("redstone_ore", Block.Properties.of().strength(3F).tags(BlockTags.REDSTONE_ORES));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.REDSTONE_ORES));
    public static final Block LAPIS_ORE = register("lapis_ore", Block.Properties.of().strength(3F).tags(BlockTags.LAPIS_ORES));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.LAPIS_ORES));
    public static final Block DIAMOND_ORE = register("diamond_ore", Block.Properties.of().strength(3F).tags(BlockTags.DIAMOND_ORES));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.DIAMOND_ORES));
    public static final Block EMERALD_ORE = register("emerald_ore", Block.Properties.of().strength(3F).tags(BlockTags.EMERALD_ORES));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", Block.Properties.of().strength(4.5F).tags(BlockTags.EMERALD_ORES));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", Block.Properties.of().strength(3F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block.Properties.of().strength(30F));
    public static final Block NETHERRACK = register("netherrack", Block.Properties.of().strength(0.4F).tags(BlockTags.BASE_STONE_NETHER));
    public static final Block BASALT = register("basalt", Block.Properties.of().strength(1.25F).tags(BlockTags.BASE_STONE_NETHER));
    public static final Block BLACKSTONE = register("blackstone", Block.Properties.of().strength(1.5F).tags(BlockTags.BASE_STONE_NETHER));
    public static final Block MAGMA_BLOCK = register("magma_block", Block.Properties.of().strength(0.5F).lightLevel(3));
    public static final Block SHORT_GRASS = register("short_grass", Block.Properties.of().strength(0F).noCollision());
    public static final Block TALL_GRASS = register("tall_grass", Block.Properties.of().strength(0F).noCollision());
    public static final Block FERN = register("fern", Block.Properties.of().strength(0F).noCollision());
    public static final Block LARGE_FERN = register("large_fern", Block.Properties.of().strength(0F).noCollision());
    public static final Block SHORT_DRY_GRASS = register("short_dry_grass", Block.Properties.of().strength(0F).noCollision());
    public static final Block TALL_DRY_GRASS = register("tall_dry_grass", Block.Properties.of().strength(0F).noCollision());
    public static final Block CACTUS = register("cactus", Block.Properties.of().strength(0.4F).noOcclusion());
    public static final Block COBWEB = register("cobweb", Block.Properties.of().strength(4F).noOcclusion());
    public static final Block FIRE = register("fire", Block.Properties.of().strength(0F).noCollision().lightLevel(15));
    public static final Block SOUL_FIRE = register("soul_fire", Block.Properties.of().strength(0F).noCollision().lightLevel(10));
    public static final Block POWDER_SNOW = register("powder_snow", Block.Properties.of().strength(0.25F).noCollision());
    /**
     * The light level is fixed at 15 because the stub has one state per block; in the game a
     * campfire gives 15 only while lit and 0 when put out.
     */
    public static final Block CAMPFIRE = register("campfire", Block.Properties.of().strength(2F).noOcclusion().withBlockEntity().lightLevel(15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", Block.Properties.of().strength(2F).noOcclusion().withBlockEntity().lightLevel(10));
    public static final Block CRAFTING_TABLE = register("crafting_table", Block.Properties.of().strength(2.5F));
    public static final Block CHEST = register("chest", Block.Properties.of().strength(2.5F).noOcclusion().withBlockEntity());
    public static final Block ENDER_CHEST = register("ender_chest", Block.Properties.of().strength(22.5F).noOcclusion().withBlockEntity());
    public static final Block SHULKER_BOX = register("shulker_box", Block.Properties.of().strength(2F).noOcclusion().withBlockEntity());
    public static final Block BREWING_STAND = register("brewing_stand", Block.Properties.of().strength(0.5F).noOcclusion().withBlockEntity());
    public static final Block ANVIL = register("anvil", Block.Properties.of().strength(5F).noOcclusion());
    public static final Block TNT = register("tnt", Block.Properties.of().strength(0F));
    public static final Block BARRIER = register("barrier", Block.Properties.of().strength(-1F).noOcclusion());
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block.Properties.of().strength(5F));
    public static final Block EMERALD_BLOCK = register("emerald_block", Block.Properties.of().strength(5F));
    public static final Block LAPIS_BLOCK = register("lapis_block", Block.Properties.of().strength(3F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block.Properties.of().strength(5F));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", Block.Properties.of().strength(5F));
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block", Block.Properties.of().strength(5F));
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block", Block.Properties.of().strength(5F));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block.Properties.of().strength(3.5F));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Block.Properties.of().strength(3.5F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block.Properties.of().strength(1.5F));
    public static final Block SEA_LANTERN = register("sea_lantern", Block.Properties.of().strength(0.3F).lightLevel(15));
    public static final Block STONE_BUTTON = register("stone_button", Block.Properties.of().strength(0.5F).noCollision().tags(BlockTags.BUTTONS));
    public static final Block OAK_BUTTON = register("oak_button", Block.Properties.of().strength(0.5F).noCollision().tags(BlockTags.BUTTONS));
    public static final Block OAK_DOOR = register("oak_door", Block.Properties.of().strength(3F).noOcclusion().tags(BlockTags.DOORS));
    public static final Block IRON_DOOR = register("iron_door", Block.Properties.of().strength(5F).noOcclusion().tags(BlockTags.DOORS));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", Block.Properties.of().strength(0.5F).noCollision().tags(BlockTags.PRESSURE_PLATES));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", Block.Properties.of().strength(0.5F).noCollision().tags(BlockTags.PRESSURE_PLATES));
    public static final Block RED_BED = register("red_bed", Block.Properties.of().strength(0.2F).noOcclusion().withBlockEntity().tags(BlockTags.BEDS));
    public static final Block WHITE_BED = register("white_bed", Block.Properties.of().strength(0.2F).noOcclusion().withBlockEntity().tags(BlockTags.BEDS));
    public static final Block WHEAT = register("wheat", Block.Properties.of().strength(0F).noCollision().tags(BlockTags.CROPS));
    public static final Block CARROTS = register("carrots", Block.Properties.of().strength(0F).noCollision().tags(BlockTags.CROPS));
    public static final Block POTATOES = register("potatoes", Block.Properties.of().strength(0F).noCollision().tags(BlockTags.CROPS));
    public static final Block BEETROOTS = register("beetroots", Block.Properties.of().strength(0F).noCollision().tags(BlockTags.CROPS));
    public static final Block CREEPER_HEAD = register("creeper_head", Block.Properties.of().strength(1F).noOcclusion().withBlockEntity());
    public static final Block ZOMBIE_HEAD = register("zombie_head", Block.Properties.of().strength(1F).noOcclusion().withBlockEntity());

    private Blocks() {
    }

    private static Block register(String name, Block.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        // Every entry is a plain Block, whereas the game builds doors, crops, beds, liquids and
        // many others from their own Block subclasses, so the behaviour those subclasses add is
        // absent here.
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(properties.setId(key)));
    }
}
