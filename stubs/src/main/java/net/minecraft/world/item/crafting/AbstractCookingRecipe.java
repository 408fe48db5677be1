// Stand-in for Minecraft's AbstractCookingRecipe (furnace, blast furnace, smoker, campfire).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    protected AbstractCookingRecipe(Ingredient input, ItemStackTemplate result) {
        super(input, result);
    }
}
