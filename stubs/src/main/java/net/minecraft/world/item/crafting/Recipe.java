// Stand-in for Minecraft's Recipe: what the recipe book shows of each recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;

public interface Recipe {
    List<Ingredient> placementInfo();

    ItemStackTemplate result();
}
