// Stand-in for Minecraft's ShapedRecipe.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStackTemplate;

public class ShapedRecipe extends NormalCraftingRecipe {
    private ShapedRecipePattern pattern;
    private ItemStackTemplate result;

    public ShapedRecipe(ShapedRecipePattern pattern, ItemStackTemplate result) {
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    protected List<Ingredient> ingredients() {
        // Drops empty slots; Minecraft's placement info keeps slot positions.
        return pattern.ingredients().stream().flatMap(Optional::stream).toList();
    }

    @Override
    public ItemStackTemplate result() {
        return result;
    }
}
