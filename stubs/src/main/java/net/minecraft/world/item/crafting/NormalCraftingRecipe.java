// Stand-in for Minecraft's NormalCraftingRecipe: caches its placement info, built from the
// ingredients when it is null.
package net.minecraft.world.item.crafting;

import java.util.List;

public abstract class NormalCraftingRecipe implements CraftingRecipe {
    private List<Ingredient> placementInfo;

    protected abstract List<Ingredient> ingredients();

    @Override
    public List<Ingredient> placementInfo() {
        if (placementInfo == null) {
            placementInfo = ingredients();
        }
        return placementInfo;
    }
}
