// Stand-in for Minecraft's BlockEntity: the extra data of a block at a position (chests, beds...).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;

    /**
     * This takes no BlockEntityType, unlike the game's constructor.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }
}
