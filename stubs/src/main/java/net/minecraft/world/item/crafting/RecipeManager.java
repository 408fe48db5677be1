// Stand-in for Minecraft's RecipeManager: the recipes, and the recipe book built from their
// placement info.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.flag.FeatureFlagSet;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes;
    private List<String> recipeBook = List.of();

    public RecipeManager(List<RecipeHolder<?>> recipes) {
        this.recipes = recipes;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    /**
     * Ignores enabledFeatures, which Minecraft's finalizeRecipeLoading uses to filter recipes.
     */
    public void finalizeRecipeLoading(FeatureFlagSet enabledFeatures) {
        List<String> book = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) {
            Recipe recipe = holder.value();
            book.add(holder.id() + ": " + recipe.placementInfo().stream().map(Ingredient::toString)
                    .collect(Collectors.joining(", ")) + " -> " + recipe.result());
        }
        recipeBook = book;
    }

    /** As the last finalizeRecipeLoading built it. */
    public List<String> getRecipeBook() {
        return recipeBook;
    }
}
