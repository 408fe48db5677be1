// Stand-in for Minecraft's ShapelessRecipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;

public class ShapelessRecipe extends NormalCraftingRecipe {
    private List<Ingredient> ingredients;
    private ItemStackTemplate result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStackTemplate result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    protected List<Ingredient> ingredients() {
        return ingredients;
    }

    @Override
    public ItemStackTemplate result() {
        return result;
    }
}
