// Stand-in for Minecraft's FluidState: the fluid in a block (Fluids.EMPTY's state when none).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
