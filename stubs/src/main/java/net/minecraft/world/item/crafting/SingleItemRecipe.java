// Stand-in for Minecraft's SingleItemRecipe: one input, one result, and the cached placement info.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;

public abstract class SingleItemRecipe implements Recipe {
    private Ingredient input;
    private ItemStackTemplate result;
    private List<Ingredient> placementInfo;

    protected SingleItemRecipe(Ingredient input, ItemStackTemplate result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public List<Ingredient> placementInfo() {
        if (placementInfo == null) {
            // The cache is a plain list holding the input, where Minecraft builds a PlacementInfo
            // from it.
            placementInfo = List.of(input);
        }
        return placementInfo;
    }

    @Override
    public ItemStackTemplate result() {
        return result;
    }
}
