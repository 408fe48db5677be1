// Stand-in for Minecraft's MerchantOffer: a cost and a result.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private ItemCost baseCostA;
    private ItemCost costA;
    private ItemStack result;

    public MerchantOffer(ItemCost cost, ItemStack result) {
        this.baseCostA = cost;
        // Same as the base; Minecraft's getCostA adjusts the count for demand and discounts.
        this.costA = cost;
        this.result = result;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostA() {
        return costA.itemStack();
    }

    public ItemStack getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getCostA() + " -> " + result;
    }
}
