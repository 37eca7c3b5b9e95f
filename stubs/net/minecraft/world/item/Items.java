// Stand-in for Minecraft's Items: the vanilla items the mod and the stand-in use, registered under
// minecraft:<name>, with the game's stack sizes, durabilities and food values.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR, new Item.Properties());
    public static final Item STONE = block(Blocks.STONE, new Item.Properties());
    public static final Item DIRT = block(Blocks.DIRT, new Item.Properties());
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK, new Item.Properties());
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE, new Item.Properties());
    public static final Item OAK_LOG = block(Blocks.OAK_LOG, new Item.Properties());
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS, new Item.Properties());
    public static final Item AMETHYST_SHARD = item("amethyst_shard", new Item.Properties());
    public static final Item ANCIENT_DEBRIS = block(Blocks.ANCIENT_DEBRIS, new Item.Properties().fireResistant());
    public static final Item ANVIL = block(Blocks.ANVIL, new Item.Properties());
    public static final Item BARRIER = block(Blocks.BARRIER, new Item.Properties());
    public static final Item BEDROCK = block(Blocks.BEDROCK, new Item.Properties());
    public static final Item BLACK_DYE = item("black_dye", new Item.Properties());
    public static final Item BLAZE_POWDER = item("blaze_powder", new Item.Properties());
    public static final Item BLAZE_ROD = item("blaze_rod", new Item.Properties());
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    public static final Item BREAD = item("bread", new Item.Properties().food(new FoodProperties(5, 0.6F)));
    public static final Item BREWING_STAND = block(Blocks.BREWING_STAND, new Item.Properties());
    public static final Item CHARCOAL = item("charcoal", new Item.Properties());
    public static final Item CHEST = block(Blocks.CHEST, new Item.Properties());
    public static final Item CLOCK = item("clock", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item COAL_ORE = block(Blocks.COAL_ORE, new Item.Properties());
    public static final Item COBWEB = block(Blocks.COBWEB, new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    public static final Item COOKED_BEEF = item("cooked_beef", new Item.Properties().food(new FoodProperties(8, 0.8F)));
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item COPPER_NUGGET = item("copper_nugget", new Item.Properties());
    public static final Item COPPER_ORE = block(Blocks.COPPER_ORE, new Item.Properties());
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE, new Item.Properties());
    public static final Item CREEPER_HEAD = block(Blocks.CREEPER_HEAD, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item CROSSBOW = item("crossbow", new Item.Properties().durability(465));
    public static final Item DEEPSLATE_COAL_ORE = block(Blocks.DEEPSLATE_COAL_ORE, new Item.Properties());
    public static final Item DEEPSLATE_COPPER_ORE = block(Blocks.DEEPSLATE_COPPER_ORE, new Item.Properties());
    public static final Item DEEPSLATE_DIAMOND_ORE = block(Blocks.DEEPSLATE_DIAMOND_ORE, new Item.Properties());
    public static final Item DEEPSLATE_EMERALD_ORE = block(Blocks.DEEPSLATE_EMERALD_ORE, new Item.Properties());
    public static final Item DEEPSLATE_GOLD_ORE = block(Blocks.DEEPSLATE_GOLD_ORE, new Item.Properties());
    public static final Item DEEPSLATE_IRON_ORE = block(Blocks.DEEPSLATE_IRON_ORE, new Item.Properties());
    public static final Item DEEPSLATE_LAPIS_ORE = block(Blocks.DEEPSLATE_LAPIS_ORE, new Item.Properties());
    public static final Item DEEPSLATE_REDSTONE_ORE = block(Blocks.DEEPSLATE_REDSTONE_ORE, new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item DIAMOND_AXE = item("diamond_axe", new Item.Properties().axe(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK, new Item.Properties());
    public static final Item DIAMOND_HOE = item("diamond_hoe", new Item.Properties().hoe(ToolMaterial.DIAMOND, -3.0F, 0.0F));
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE, new Item.Properties());
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item ECHO_SHARD = item("echo_shard", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ELYTRA = item("elytra", new Item.Properties().durability(432).rarity(Rarity.EPIC));
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item EMERALD_BLOCK = block(Blocks.EMERALD_BLOCK, new Item.Properties());
    public static final Item EMERALD_ORE = block(Blocks.EMERALD_ORE, new Item.Properties());
    public static final Item ENDER_CHEST = block(Blocks.ENDER_CHEST, new Item.Properties());
    public static final Item ENDER_EYE = item("ender_eye", new Item.Properties());
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item FEATHER = item("feather", new Item.Properties());
    public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye", new Item.Properties());
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item GLOWSTONE_DUST = item("glowstone_dust", new Item.Properties());
    /**
     * The game's golden apple also grants Regeneration and Absorption when eaten; here it has only
     * the food values.
     */
    public static final Item GOLDEN_APPLE = item("golden_apple", new Item.Properties().food(new FoodProperties(4, 9.6F, true)).rarity(Rarity.UNCOMMON));
    public static final Item GOLDEN_CARROT = item("golden_carrot", new Item.Properties().food(new FoodProperties(6, 1.2F)));
    public static final Item GOLDEN_PICKAXE = item("golden_pickaxe", new Item.Properties().pickaxe(ToolMaterial.GOLD, 1.0F, -2.8F));
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = item("gold_nugget", new Item.Properties());
    public static final Item GOLD_ORE = block(Blocks.GOLD_ORE, new Item.Properties());
    public static final Item GRAY_DYE = item("gray_dye", new Item.Properties());
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item INK_SAC = item("ink_sac", new Item.Properties());
    public static final Item IRON_AXE = item("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    /**
     * Armour here carries only durability; the game's armour pieces also get an equippable
     * component and armour attribute modifiers, so in this stub they can neither be worn nor
     * protect.
     */
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().durability(240));
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = item("iron_nugget", new Item.Properties());
    public static final Item IRON_ORE = block(Blocks.IRON_ORE, new Item.Properties());
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item LAPIS_BLOCK = block(Blocks.LAPIS_BLOCK, new Item.Properties());
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
    public static final Item LAPIS_ORE = block(Blocks.LAPIS_ORE, new Item.Properties());
    public static final Item LEATHER_BOOTS = item("leather_boots", new Item.Properties().durability(65));
    /**
     * The mace and trident below are plain Items in this stub, so the mace's fall-based smash and
     * the trident's throw are absent; only the flat damage bonus, durability and rarity are kept.
     */
    public static final Item MACE = item("mace", new Item.Properties().attackDamage(5.0F).durability(500).rarity(Rarity.EPIC));
    public static final Item MAGMA_BLOCK = block(Blocks.MAGMA_BLOCK, new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties().fireResistant());
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", new Item.Properties().fireResistant());
    public static final Item NETHER_GOLD_ORE = block(Blocks.NETHER_GOLD_ORE, new Item.Properties());
    public static final Item NETHER_QUARTZ_ORE = block(Blocks.NETHER_QUARTZ_ORE, new Item.Properties());
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties().rarity(Rarity.RARE));
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR, new Item.Properties());
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane", new Item.Properties());
    public static final Item POTION = item("potion", new Item.Properties().stacksTo(1));
    public static final Item PRISMARINE_SHARD = item("prismarine_shard", new Item.Properties());
    public static final Item QUARTZ = item("quartz", new Item.Properties());
    public static final Item RABBIT_FOOT = item("rabbit_foot", new Item.Properties());
    public static final Item RAW_COPPER = item("raw_copper", new Item.Properties());
    public static final Item RAW_COPPER_BLOCK = block(Blocks.RAW_COPPER_BLOCK, new Item.Properties());
    public static final Item RAW_GOLD = item("raw_gold", new Item.Properties());
    public static final Item RAW_GOLD_BLOCK = block(Blocks.RAW_GOLD_BLOCK, new Item.Properties());
    public static final Item RAW_IRON = item("raw_iron", new Item.Properties());
    public static final Item RAW_IRON_BLOCK = block(Blocks.RAW_IRON_BLOCK, new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK, new Item.Properties());
    public static final Item REDSTONE_ORE = block(Blocks.REDSTONE_ORE, new Item.Properties());
    public static final Item RED_BED = block(Blocks.RED_BED, new Item.Properties().stacksTo(1));
    /**
     * The game can give Hunger when rotten flesh is eaten and Poison for the spider eye below; no
     * effects are set here.
     */
    public static final Item ROTTEN_FLESH = item("rotten_flesh", new Item.Properties().food(new FoodProperties(4, 0.1F)));
    /**
     * The game also gives the shulker box an empty CONTAINER component by default; here a fresh
     * stack has none until one is set.
     */
    public static final Item SHULKER_BOX = block(Blocks.SHULKER_BOX, new Item.Properties().stacksTo(1));
    public static final Item SPIDER_EYE = item("spider_eye", new Item.Properties().food(new FoodProperties(2, 0.8F)));
    public static final Item STONE_BUTTON = block(Blocks.STONE_BUTTON, new Item.Properties());
    public static final Item STONE_PRESSURE_PLATE = block(Blocks.STONE_PRESSURE_PLATE, new Item.Properties());
    public static final Item SUGAR = item("sugar", new Item.Properties());
    public static final Item TNT = block(Blocks.TNT, new Item.Properties());
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item TRIDENT = item("trident", new Item.Properties().attackDamage(8.0F).durability(250).rarity(Rarity.EPIC));
    public static final Item WRITABLE_BOOK = item("writable_book", new Item.Properties().stacksTo(1));
    public static final Item ZOMBIE_HEAD = block(Blocks.ZOMBIE_HEAD, new Item.Properties().rarity(Rarity.UNCOMMON));

    private Items() {
    }

    private static Item item(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    private static Item block(Block block, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, block.getId());
        return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, properties.setId(key)));
    }
}
