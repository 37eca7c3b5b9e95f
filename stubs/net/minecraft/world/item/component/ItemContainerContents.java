// Stand-in for Minecraft's ItemContainerContents: the stacks inside a container item (shulker box...).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** The slots in order (copies of the stacks; empty slots stay as EMPTY). */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        // Trailing empty slots are kept here; the game drops them.
        List<ItemStack> copies = new ArrayList<>(stacks.size());
        for (ItemStack stack : stacks) copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }

    @Override
    public String toString() {
        return "ItemContainerContents" + items;
    }
}
