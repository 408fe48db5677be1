// Stand-in for Minecraft's ShapedRecipePattern: width*height slots, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public record ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients, Optional<?> data) {
}
