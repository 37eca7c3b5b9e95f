// Stand-in for Minecraft's ItemContainerContents: the stacks inside a container item (shulker box...).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** The slots in order (copies of the stacks; empty slots stay as EMPTY). */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>(stacks.size());
        for (ItemStack stack : stacks) copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies of every slot's stack. */
    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    /** Copies of the non-empty stacks. */
    public Iterable<ItemStack> nonEmptyItems() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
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
