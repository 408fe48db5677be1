package com.example.lootmod;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Helper per la randomizzazione degli INPUT-side nelle ricette del crafting.
 *
 * Per ogni item di un {@link Ingredient} cerchiamo una sostituzione nel mapping e costruiamo
 * un nuovo {@code Ingredient}; il chiamante ({@link CraftingLootHandler}) lo inserisce poi
 * nella ricetta. Gli ingredienti custom o vuoti sono lasciati intatti.
 */
final class IngredientRandomizer {
    private IngredientRandomizer() {}

    /**
     * Restituisce un nuovo {@link Ingredient} in cui ogni item e' sostituito dal suo mapping
     * via {@link LootMappingData#getLootFor(Identifier)}, o resta lo stesso se non ne ha uno.
     * Gli ingredienti custom o vuoti vengono ritornati invariati.
     */
    static Ingredient remap(Ingredient original, LootMappingData data) {
        if (original.isCustom() || original.isEmpty()) {
            return original;
        }
        // Insertion order is kept, and items sharing a replacement collapse into one. Two items
        // both mapped to stone become a one-item ingredient.
        Set<Item> substituted = new LinkedHashSet<>();
        for (Holder<Item> holder : original.getValues()) {
            Item vanillaItem = holder.value();
            ItemStack replacement = data.getLootFor(keyFor(vanillaItem));
            substituted.add(replacement.isEmpty() ? vanillaItem : replacement.getItem());
        }
        // An ingredient whose values list is empty is returned unchanged rather than rebuilt.
        if (substituted.isEmpty()) {
            return original;
        }
        return Ingredient.of(substituted.stream());
    }

    private static Identifier keyFor(Item vanillaItem) {
        Identifier itemId = BuiltInRegistries.ITEM.getKey(vanillaItem);
        // For example, minecraft:stick gives lootmod:ingredient/minecraft_stick.
        return Identifier.fromNamespaceAndPath("lootmod", "ingredient/" + itemId.getNamespace() + "_" + itemId.getPath());
    }
}
