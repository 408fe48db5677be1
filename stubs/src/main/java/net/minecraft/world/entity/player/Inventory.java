// Stand-in for Minecraft's player Inventory.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory extends Container {
    public Inventory() {
        super(36);
    }

    /** Removes up to maxCount matching items from this inventory, then from the other container. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> matches, int maxCount, Container other) {
        int removed = 0;
        for (List<ItemStack> slots : List.of(items, other.getItems())) {
            for (ItemStack stack : slots) {
                if (removed < maxCount && !stack.isEmpty() && matches.test(stack)) {
                    int taken = Math.min(stack.getCount(), maxCount - removed);
                    stack.setCount(stack.getCount() - taken);
                    removed += taken;
                }
            }
        }
        return removed;
    }

    /** Fills stacks of the same item, then empty slots; false when some of the stack is left. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (slot.isEmpty()) {
                slot = stack.copy();
                slot.setCount(0);
                items.set(i, slot);
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.isEmpty();
    }
}
