package com.example.lootmod;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * Once the server has started, rewrites crafting recipes in place. Ingredients are remapped
 * through IngredientRandomizer and results through "crafting/" keys in LootMappingData.
 */
public class CraftingLootHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Campo "risultato" trovato per ciascuna classe di ricetta (cachato). */
    private static final Map<Class<?>, Field> RESULT_FIELD_CACHE = new HashMap<>();

    /**
     * Classi per cui abbiamo gia' loggato "nessun campo risultato trovato", per evitare
     * log ripetuti.
     */
    private static final Set<Class<?>> LOGGED_MISSING = new HashSet<>();

    /**
     * Cerca un campo dichiarato nella classe indicata e lo rende accessibile; ritorna
     * {@code null} (loggando l'errore) se non esiste.
     */
    private static Field findDeclaredField(Class<?> owner, String name) {
        try {
            // getDeclaredField only searches the named class, not its superclasses. If the field
            // is absent, the static field stays null and that side of patching is skipped for
            // every recipe.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            LOGGER.info("[lootmod] Campo '{}' trovato in {}.", name, owner.getSimpleName());
            return f;
        } catch (ReflectiveOperationException e) {
            LOGGER.error("[lootmod] Campo '{}' non trovato in {}: la randomizzazione relativa NON verra applicata. Dettagli: ",
                    name, owner.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Campi per le due forme di ingrediente (shaped e shapeless) + lo stato di piazzamento
     * cachato, che va azzerato perche' racchiude i vecchi ingredienti.
     */
    private static final Field SHAPED_PATTERN_FIELD = findDeclaredField(ShapedRecipe.class, "pattern");
    private static final Field SHAPELESS_INGREDIENTS_FIELD = findDeclaredField(ShapelessRecipe.class, "ingredients");
    /**
     * placementInfo is declared on NormalCraftingRecipe, so it is resolved there. Setting it then
     * works on any subclass instance.
     */
    private static final Field PLACEMENT_INFO_FIELD = findDeclaredField(NormalCraftingRecipe.class, "placementInfo");

    /**
     * Trova il campo che porta l'{@link ItemStackTemplate} (= output/risultato) sull'oggetto
     * ricetta, cercando per TIPO invece che per nome. Le ricette senza un tale campo (crafting
     * "speciale": tintura, mappa, banner...), il cui risultato viene calcolato dagli ingredienti
     * a runtime, ritornano {@code null} e vengono lasciate intatte.
     */
    private static Field findResultField(Class<?> recipeClass) {
        // HashMap.computeIfAbsent stores nothing when the function returns null. Classes without a
        // result field are therefore rescanned on every call, and LOGGED_MISSING keeps their log
        // line to one.
        return RESULT_FIELD_CACHE.computeIfAbsent(recipeClass, cls -> {
            // Only fields declared by the runtime class itself are scanned, and the first
            // ItemStackTemplate field wins. A result field inherited from a superclass is not
            // found.
            for (Field f : cls.getDeclaredFields()) {
                if (ItemStackTemplate.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    LOGGER.info("[lootmod] Campo risultato trovato per {}: {} {}",
                            cls.getSimpleName(), f.getType().getSimpleName(), f.getName());
                    return f;
                }
            }
            if (LOGGED_MISSING.add(cls)) {
                // Solo una volta per classe: segnala la classe "speciale" con output
                // calcolato a runtime, che lasciamo intatta.
                LOGGER.info("[lootmod] Nessun campo ItemStackTemplate in {}: probabilmente una ricetta 'speciale' con output calcolato dagli ingredienti (tintura, mappa, banner...), la lasciamo intatta.",
                        cls.getSimpleName());
            }
            return null;
        });
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        LOGGER.info("[lootmod] CraftingLootHandler: onServerStarted chiamato.");
        ServerLevel overworld = event.getServer().overworld();
        if (overworld == null) {
            LOGGER.warn("[lootmod] Esco subito: overworld e' null.");
            return;
        }

        RecipeManager recipeManager = event.getServer().getRecipeManager();
        // The mapping is always read from the overworld's storage, whatever dimension later uses
        // the recipe.
        LootMappingData data = overworld.getDataStorage().computeIfAbsent(LootMappingData.TYPE);

        int patched = 0;
        int total = 0;
        // Non-crafting recipes are skipped and are not counted in total.
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            if (!(holder.value() instanceof CraftingRecipe recipe)) {
                continue;
            }
            total++;
            // Isolated per recipe: a single weird/unsupported recipe must not break the
            // whole pass.
            try {
                if (patchRecipe(recipe, data)) {
                    patched++;
                }
            } catch (Throwable t) {
                LOGGER.error("[lootmod] Impossibile randomizzare la ricetta di crafting {}: ", holder.id(), t);
            }
        }
        LOGGER.info("[lootmod] Ricette di crafting randomizzate: {}/{}", patched, total);

        // Ricostruisce la cache derivata delle ricette, cosi il libro ricette vede gli
        // ingredienti e i risultati modificati.
        try {
            FeatureFlagSet enabledFeatures = event.getServer().getWorldData().enabledFeatures();
            // This runs after all patches so the rebuilt caches see the new ingredients and
            // results. If it throws, the patched recipe objects stay modified anyway.
            recipeManager.finalizeRecipeLoading(enabledFeatures);
            LOGGER.info("[lootmod] Cache del libro ricette (finalizeRecipeLoading) ricostruita dopo la patch crafting.");
        } catch (Throwable t) {
            LOGGER.error("[lootmod] Impossibile ricostruire la cache del libro ricette (crafting): ", t);
        }
    }

    /** Applica input-side + output-side alle ricette note; ritorna true se modificata. */
    private boolean patchRecipe(CraftingRecipe recipe, LootMappingData data)
            throws ReflectiveOperationException {
        // Ingredients and result are patched independently. The method returns true if either side
        // changed.
        boolean changed = patchIngredients(recipe, data);

        // OUTPUT-SIDE: sostituisce il risultato della ricetta
        Field resultField = findResultField(recipe.getClass());
        if (resultField == null) {
            // recipe is "special" (tipped arrow / tinting / banner add pattern...):
            // non-replaceable single output; we leave it intact
            return changed;
        }
        ItemStackTemplate originalTemplate = (ItemStackTemplate) resultField.get(recipe);
        if (originalTemplate == null) return changed;
        // This stack is created only to build the lookup key. The recipe still holds the template.
        ItemStack original = originalTemplate.create();
        if (original.isEmpty()) return changed;

        Identifier key = keyFor(original);
        ItemStack replacement = data.getLootFor(key);
        if (replacement.isEmpty()) {
            return changed;
        }

        ItemStack newStack = replacement.copy();
        // The count comes from the template and is capped at the new item's stack size, so 4
        // planks remapped to a sword give 1.
        newStack.setCount(Math.min(originalTemplate.count(), newStack.getMaxStackSize()));
        resultField.set(recipe, ItemStackTemplate.fromNonEmptyStack(newStack));
        return true;
    }

    /**
     * INPUT-SIDE: sostituiamo gli ingredienti in ENTRAMBE le forme supportate della ricetta.
     *
     * <ul>
     *   <li><b>ShapedRecipe</b> -- {@code ShapedRecipePattern.ingredients()} e' un
     *       {@code List<Optional<Ingredient>>}: lo ricostruiamo mappando ogni slot.</li>
     *   <li><b>ShapelessRecipe</b> -- il campo {@code ingredients} e' un
     *       {@code List<Ingredient>}: lo sostituiamo con la lista rimappata.</li>
     * </ul>
     *
     * <p>In entrambi i casi settiamo a {@code null} il campo {@code placementInfo} cachato della
     * ricetta cosi la prossima chiamata a {@code placementInfo()} lo RICOSTRUISCE dagli
     * ingredienti appena aggiornati; senza l'azzeramento la cache continuerebbe a
     * contenere i vecchi ingredienti.
     */
    private boolean patchIngredients(CraftingRecipe recipe, LootMappingData data)
            throws ReflectiveOperationException {
        if (recipe instanceof ShapedRecipe && SHAPED_PATTERN_FIELD != null) {
            ShapedRecipePattern originalPattern = (ShapedRecipePattern) SHAPED_PATTERN_FIELD.get(recipe);
            if (originalPattern == null) return false;
            boolean anyChanged = false;
            List<Optional<Ingredient>> newIngredients = new ArrayList<>(originalPattern.ingredients().size());
            for (Optional<Ingredient> slot : originalPattern.ingredients()) {
                if (slot.isEmpty()) {
                    newIngredients.add(Optional.empty());
                    continue;
                }
                Ingredient remapped = IngredientRandomizer.remap(slot.get(), data);
                // Remapped ingredients are compared by identity, not by their contents.
                if (remapped != slot.get()) anyChanged = true;
                newIngredients.add(Optional.of(remapped));
            }
            if (!anyChanged) return false;
            // Width, height and empty slots are kept, so the list still has width*height entries
            // in the same order: 9 for a 3x3 pattern.
            ShapedRecipePattern newPattern = new ShapedRecipePattern(
                    originalPattern.width(), originalPattern.height(), newIngredients, Optional.empty());
            SHAPED_PATTERN_FIELD.set(recipe, newPattern);
            // The reset must follow the field write so that placementInfo is rebuilt from the new
            // ingredients.
            resetPlacementInfo(recipe);
            return true;
        }
        if (recipe instanceof ShapelessRecipe && SHAPELESS_INGREDIENTS_FIELD != null) {
            @SuppressWarnings("unchecked")
            List<Ingredient> originalIngredients = (List<Ingredient>) SHAPELESS_INGREDIENTS_FIELD.get(recipe);
            if (originalIngredients == null) return false;
            boolean anyChanged = false;
            List<Ingredient> newIngredients = new ArrayList<>(originalIngredients.size());
            for (Ingredient ing : originalIngredients) {
                Ingredient remapped = IngredientRandomizer.remap(ing, data);
                if (remapped != ing) anyChanged = true;
                newIngredients.add(remapped);
            }
            if (!anyChanged) return false;
            SHAPELESS_INGREDIENTS_FIELD.set(recipe, newIngredients);
            resetPlacementInfo(recipe);
            return true;
        }
        return false;
    }

    /**
     * Without the field, nothing is reset. If the write fails, the recipe keeps new ingredients
     * alongside the placement info built from the old ones.
     */
    private void resetPlacementInfo(CraftingRecipe recipe) {
        if (PLACEMENT_INFO_FIELD == null) return;
        try {
            PLACEMENT_INFO_FIELD.set(recipe, null);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("[lootmod] Impossibile azzerare placementInfo per {}: ", recipe.getClass().getSimpleName(), e);
        }
    }

    private static Identifier keyFor(ItemStack vanillaOutput) {
        Identifier outputId = BuiltInRegistries.ITEM.getKey(vanillaOutput.getItem());
        // For example, minecraft:oak_planks gives lootmod:crafting/minecraft_oak_planks. The
        // prefix differs from ingredient and loot keys, so one item can map differently in each
        // role.
        return Identifier.fromNamespaceAndPath("lootmod", "crafting/" + outputId.getNamespace() + "_" + outputId.getPath());
    }
}
