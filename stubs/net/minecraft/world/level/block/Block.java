// Stand-in for Minecraft's Block: an id, a default BlockState, hardness, and the stand-in's
// plain facts about it (solid cube or not, block entity or not, fluid, the tags it belongs to).
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public Identifier getId() {
        if (properties.id != null) return properties.id.identifier();
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null ? id : Identifier.withDefaultNamespace("unregistered");
    }

    public String getDescriptionId() {
        return getId().toLanguageKey("block");
    }

    public Item asItem() {
        Item item = Item.byBlock(this);
        return item != null ? item : Items.AIR;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    // Stand-in facts read by BlockState.
    public boolean isAirBlock() {
        return properties.air;
    }

    public boolean isSolidCube() {
        return properties.solid;
    }

    public boolean hasBlockEntityType() {
        return properties.blockEntity;
    }

    public FluidState fluidState() {
        return properties.fluid;
    }

    public boolean isIn(TagKey<Block> tag) {
        return properties.tags.contains(tag);
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }

    /** Stand-in builder of a block's facts (the game's BlockBehaviour.Properties, cut down). */
    public static final class Properties {
        private ResourceKey<Block> id;
        private float destroyTime;
        private boolean solid = true;
        private boolean air;
        private boolean blockEntity;
        private boolean collision = true;
        private int light;
        private FluidState fluid = Fluids.EMPTY.defaultFluidState();
        private Set<TagKey<Block>> tags = Set.of();

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime) {
            // Only the destroy time is kept; the game's strength(float) also sets the explosion
            // resistance to the same value.
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties noOcclusion() {
            // Clears the solid flag here; in the game noOcclusion only stops the block from
            // occluding.
            this.solid = false;
            return this;
        }

        public Properties air() {
            this.air = true;
            this.solid = false;
            this.collision = false;
            return this;
        }

        public Properties noCollision() {
            this.collision = false;
            this.solid = false;
            return this;
        }

        public Properties lightLevel(int light) {
            this.light = light;
            return this;
        }

        public Properties liquid(FluidState fluid) {
            this.fluid = fluid;
            this.solid = false;
            this.collision = false;
            return this;
        }

        public Properties withBlockEntity() {
            this.blockEntity = true;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags = Set.copyOf(List.of(tags));
            return this;
        }
    }
}
