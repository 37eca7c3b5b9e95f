// Stand-in for Minecraft's BlockState: one state per block (the stand-in's blocks have no properties).
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/**
 * The codec writes a bare id string, unlike the game's, which writes a map with Name and
 * Properties. isSolid here gives the same answer as isSolidRender, whereas in the game isSolid is
 * a separate flag.
 */
public final class BlockState {
    /** A state saved as its block id, e.g. "minecraft:stone". */
    public static final Codec<BlockState> CODEC = Codec.STRING.comapFlatMap(BlockState::read, s -> s.getBlock().getId().toString());

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    private static DataResult<BlockState> read(String text) {
        Identifier id = Identifier.tryParse(text);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        return block != null ? DataResult.success(block.defaultBlockState()) : DataResult.error(() -> "Unknown block: " + text);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntityType();
    }

    /** A full opaque cube. */
    public boolean isSolidRender() {
        return block.isSolidCube();
    }

    public boolean isSolid() {
        return block.isSolidCube();
    }

    /** Hardness; -1 for unbreakable blocks (bedrock, barrier). */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }

    @Override
    public String toString() {
        return "Block{" + block.getId() + "}";
    }
}
