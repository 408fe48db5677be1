// Stand-in for Minecraft's ItemStackTemplate: the item and count that a recipe gives.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount());
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }

    @Override
    public String toString() {
        return create().toString();
    }
}
