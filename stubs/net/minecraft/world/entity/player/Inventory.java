// Stand-in for Minecraft's Inventory: 36 slots (0-8 the hotbar), armour 36-39 (feet..head), offhand 40,
// a selected hotbar slot; adding merges into matching stacks, then empty slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final ItemStack[] slots = new ItemStack[SIZE];
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** The inventory slot holding an equipment slot's item. */
    public static int slotFor(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> SLOT_OFFHAND;
            default -> -1;
        };
    }

    public int getContainerSize() {
        return SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return slots[selected];
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        ItemStack old = slots[selected];
        slots[selected] = stack;
        return old;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? slots[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) {
            slots[slot] = stack;
            setChanged();
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (slots[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Slot of a non-full stack of the same item and components, the selected slot first; -1 if none. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(slots[selected], stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(slots[SLOT_OFFHAND], stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(slots[i], stack)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.getCount() < into.getMaxStackSize();
    }

    /** Adds as much of the stack as fits (the stack shrinks by what was taken); true if all of it went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0 && slots[slot].isEmpty()) {
            slots[slot] = stack.copy();
            stack.setCount(0);
            setChanged();
            return true;
        }
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target >= 0) {
                ItemStack into = slots[target];
                int moved = Math.min(stack.getCount(), into.getMaxStackSize() - into.getCount());
                into.grow(moved);
                stack.shrink(moved);
            } else {
                int free = getFreeSlot();
                if (free < 0) {
                    break;
                }
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                slots[free] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
            setChanged();
        }
        // True only if all of it fit. Minecraft's returns true once any item goes in, and consumes
        // a creative player's stack even when none of it fits.
        return stack.isEmpty();
    }

    /** Puts the stack back into the inventory; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            ItemEntity dropped = player.drop(stack.copy(), false);
            stack.setCount(0);
            if (dropped != null) {
                dropped.setNoPickUpDelay();
            }
        }
    }

    /** Drops every stack around the player (a death without keepInventory) and empties the inventory. */
    public void dropAll() {
        for (int i = 0; i < SIZE; i++) {
            if (!slots[i].isEmpty()) {
                player.drop(slots[i], true, false);
                slots[i] = ItemStack.EMPTY;
            }
        }
        setChanged();
    }

    public void setChanged() {
        timesChanged++;
    }
}
