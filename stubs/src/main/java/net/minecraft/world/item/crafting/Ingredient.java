// Stand-in for Minecraft's Ingredient: the items that fit one slot of a recipe.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public class Ingredient {
    private final List<Holder<Item>> values;

    private Ingredient(List<Holder<Item>> values) {
        this.values = values;
    }

    public static Ingredient of(Stream<Item> items) {
        return new Ingredient(items.map(Holder::new).toList());
    }

    /**
     * Always false; NeoForge's custom ingredients return true.
     */
    public boolean isCustom() {
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public List<Holder<Item>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return values.stream().map(holder -> holder.value().toString()).collect(Collectors.joining("|"));
    }
}
