// Stand-in for Minecraft's Item: an item kind with its default components (stack size, durability,
// food, rarity...) built from Item.Properties; its id comes from Properties.setId or the registry.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public class Item {
    private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> id;
    private final boolean fireResistant;
    private final String descriptionId;
    private final float attackDamageBonus;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.id = properties.id;
        this.fireResistant = properties.fireResistant;
        this.descriptionId = properties.descriptionId;
        this.attackDamageBonus = properties.attackDamageBonus;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.get(block);
    }

    static void registerBlockItem(Block block, Item item) {
        BY_BLOCK.putIfAbsent(block, item);
    }

    /** The default components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Identifier getId() {
        // When no id was set, this stub falls back to the registry key or to
        // minecraft:unregistered; the game's Item.Properties require setId and throw when it is
        // missing.
        if (id != null) return id.identifier();
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key : Identifier.withDefaultNamespace("unregistered");
    }

    public String getDescriptionId() {
        return descriptionId != null ? descriptionId : getId().toLanguageKey("item");
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return getName();
    }

    /**
     * Stand-in: the attack damage this item adds to a hit made with it in the main hand (the game
     * keeps it as an attribute modifier): a weapon's damage plus its material's bonus, 0 otherwise.
     */
    public float attackDamageBonus() {
        return attackDamageBonus;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
            Consumer<Component> builder, TooltipFlag tooltipFlag) {
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    /** What a tooltip is built for; the stand-in has no registries or map data to offer here. */
    public interface TooltipContext {
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private ResourceKey<Item> id;
        private boolean fireResistant;
        private String descriptionId;
        private float attackDamageBonus;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        /**
         * The attackSpeed argument is ignored here, and no attribute modifiers or tool component
         * are built; the game turns the damage and speed into attribute modifiers and, for digging
         * tools, adds a tool component from the material. The other three tool methods below work
         * the same way.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return attackDamage(attackDamage + material.attackDamageBonus()).durability(material.durability());
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return attackDamage(attackDamage + material.attackDamageBonus()).durability(material.durability());
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return attackDamage(attackDamage + material.attackDamageBonus()).durability(material.durability());
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return attackDamage(attackDamage + material.attackDamageBonus()).durability(material.durability());
        }

        /** Stand-in: see Item.attackDamageBonus(). */
        public Properties attackDamage(float bonus) {
            this.attackDamageBonus = bonus;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }
    }
}
