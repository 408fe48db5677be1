package com.example.lootmod;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * Rimappa l'output di forni/fornaci/affumicatori/bracieri.
 * <p>
 * All'avvio del server input e risultato delle ricette di cottura vengono
 * modificati via reflection. Come fallback, quando il giocatore preleva
 * l'oggetto ({@link PlayerEvent.ItemSmeltedEvent#getSmelting()}), l'output
 * vanilla viene sostituito con quello della mappatura del mod.
 */
public class SmeltingLootHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Static fields initialize in textual order, so LOGGER must stay above these lookups that log.
     * A null field disables only the part that uses it.
     */
    private static final Field RESULT_FIELD = findResultField();

    private static Field findInputField() {
        try {
            Field field = SingleItemRecipe.class.getDeclaredField("input");
            field.setAccessible(true);
            LOGGER.info("[lootmod] Campo 'input' (Ingredient) trovato in SingleItemRecipe.");
            return field;
        } catch (ReflectiveOperationException e) {
            LOGGER.error("[lootmod] Campo 'input' non trovato in SingleItemRecipe: l'ingrediente da cuocere NON verra randomizzato. Dettagli: ", e);
            return null;
        }
    }

    private static final Field INPUT_FIELD = findInputField();

    // Cache interna della SingleItemRecipe: se il contenuto di "input" cambia,
    // va invalidata per forzarne la ricostruzione dal nuovo contenuto.
    private static final Field PLACEMENT_INFO_FIELD = findPlacementInfoField();

    private static Field findPlacementInfoField() {
        try {
            Field field = SingleItemRecipe.class.getDeclaredField("placementInfo");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("[lootmod] Campo 'placementInfo' non trovato in SingleItemRecipe (non bloccante): ", e);
            return null;
        }
    }

    /**
     * Item impostati come risultato delle ricette modificate. Quando un item di
     * questo tipo viene prelevato da un forno, non va convertito di nuovo.
     */
    private static final Set<Item> PATCHED_TARGET_ITEMS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static Field findResultField() {
        try {
            Field field = SingleItemRecipe.class.getDeclaredField("result");
            field.setAccessible(true);
            LOGGER.info("[lootmod] Campo 'result' (ItemStackTemplate) trovato in SingleItemRecipe.");
            return field;
        } catch (ReflectiveOperationException e) {
            LOGGER.error("[lootmod] Campo 'result' non trovato in SingleItemRecipe: l'anteprima nella GUI di forno/fornace/affumicatore/braciere NON verra corretta (la sostituzione avverra comunque al momento in cui prendi l'oggetto). Dettagli: ", e);
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // All'avvio del server modifica via reflection input e risultato delle
    // ricette di cottura.
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        LOGGER.info("[lootmod] onServerStarted chiamato.");
        // Without the result field, the method returns before touching any recipe, including its
        // input.
        if (RESULT_FIELD == null) {
            LOGGER.warn("[lootmod] Esco subito: RESULT_FIELD e' null (vedi errore sopra).");
            return;
        }

        ServerLevel overworld = event.getServer().overworld();
        if (overworld == null) {
            LOGGER.warn("[lootmod] Esco subito: overworld e' null.");
            return;
        }

        RecipeManager recipeManager = event.getServer().getRecipeManager();
        // Here the mapping comes from the overworld's data storage.
        LootMappingData mapping = overworld.getDataStorage().computeIfAbsent(LootMappingData.TYPE);

        int patched = 0;
        int total = 0;
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            // Only cooking recipes are patched. All other recipe types are skipped without
            // counting.
            if (!(holder.value() instanceof AbstractCookingRecipe recipe)) {
                continue;
            }
            total++;
            try {
                if (patchRecipe(recipe, mapping)) {
                    patched++;
                }
            } catch (Throwable t) {
                LOGGER.error("[lootmod] Impossibile randomizzare la ricetta di fusione {}: ", holder.id(), t);
            }
        }
        LOGGER.info("[lootmod] Ricette di fusione/cottura randomizzate: {}/{}", patched, total);

        // Ricostruisce le cache del RecipeManager (usate dal libro ricette)
        // dopo aver modificato le ricette.
        try {
            FeatureFlagSet enabledFeatures = event.getServer().getWorldData().enabledFeatures();
            // The caches are rebuilt after patching so the recipe book sees the new inputs and
            // outputs. A failure here is logged, and the patched recipes stay as they are.
            recipeManager.finalizeRecipeLoading(enabledFeatures);
            LOGGER.info("[lootmod] Cache del libro ricette (finalizeRecipeLoading) ricostruita dopo la patch.");
        } catch (Throwable t) {
            LOGGER.error("[lootmod] Impossibile ricostruire la cache del libro ricette: ", t);
        }
    }

    /**
     * Modifica input e output della ricetta; restituisce true se qualcosa e' cambiato.
     */
    private boolean patchRecipe(AbstractCookingRecipe recipe, LootMappingData mapping) throws ReflectiveOperationException {
        boolean changed = false;

        // (A) Ingrediente di cottura.
        if (INPUT_FIELD != null) {
            Ingredient originalInput = (Ingredient) INPUT_FIELD.get(recipe);
            if (originalInput != null) {
                Ingredient newInput = IngredientRandomizer.remap(originalInput, mapping);
                // The comparison is by identity: if remap returns the same instance, the input
                // counts as unchanged.
                if (newInput != originalInput) {
                    // Azzero la cache di placementInfo costruita dal vecchio input.
                    INPUT_FIELD.set(recipe, newInput);
                    if (PLACEMENT_INFO_FIELD != null) {
                        PLACEMENT_INFO_FIELD.set(recipe, null);
                    }
                    changed = true;
                }
            }
        }

        // (B) Output della ricetta.
        if (RESULT_FIELD == null) {
            return changed;
        }
        ItemStackTemplate originalTemplate = (ItemStackTemplate) RESULT_FIELD.get(recipe);
        if (originalTemplate == null) {
            return changed;
        }

        ItemStack original = originalTemplate.create();
        if (original.isEmpty()) {
            return changed;
        }

        // The same key is used by onItemSmelted, so the patched recipe and the runtime fallback
        // resolve to one mapping entry.
        Identifier key = keyFor(original);
        ItemStack replacement = mapping.getLootFor(key);
        if (replacement.isEmpty()) {
            return changed;
        }

        // Preservo la quantita' vanilla, limitata alla dimensione massima dello stack.
        ItemStack toSet = replacement.copy();
        // For example, a vanilla count of 4 with a replacement whose max stack is 1 gives 1. A
        // replacement that stacks to 64 keeps 4.
        toSet.setCount(Math.min(originalTemplate.count(), toSet.getMaxStackSize()));
        RESULT_FIELD.set(recipe, ItemStackTemplate.fromNonEmptyStack(toSet));

        // This is recorded so the fallback skips outputs of patched recipes. The match is by item
        // type alone, so any smelted stack of this item is skipped.
        PATCHED_TARGET_ITEMS.add(toSet.getItem());
        return true;
    }

    /**
     * Chiave di loot table ("lootmod:smelting/<namespace>_<path>") per l'output
     * vanilla, usata sia da {@link #patchRecipe} sia dal fallback runtime, cosi'
     * le voci restano sincronizzate.
     */
    private static Identifier keyFor(ItemStack vanillaOutput) {
        // For example, minecraft:iron_ingot maps to lootmod:smelting/minecraft_iron_ingot, which
        // groupFor places in the "cottura" group.
        Identifier outputId = BuiltInRegistries.ITEM.getKey(vanillaOutput.getItem());
        return Identifier.fromNamespaceAndPath(LootRandomizerMod.MOD_ID,
                "smelting/" + outputId.getNamespace() + "_" + outputId.getPath());
    }

    // -------------------------------------------------------------------------
    // Fallback runtime al prelievo dell'oggetto dal forno.
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack smelted = event.getSmelting();
        if (smelted.isEmpty()) {
            return;
        }

        // Oggetto gia' prodotto da una ricetta modificata: non va convertito di nuovo.
        if (PATCHED_TARGET_ITEMS.contains(smelted.getItem())) {
            return;
        }

        LootMappingData mapping = serverLevel.getDataStorage().computeIfAbsent(LootMappingData.TYPE);
        Identifier key = keyFor(smelted);
        ItemStack replacement = mapping.getLootFor(key);
        if (replacement.isEmpty()) {
            return;
        }
        // If the mapping gives the same item as vanilla, nothing is swapped.
        if (ItemStack.isSameItemSameComponents(smelted, replacement)) {
            return;
        }

        // Rimuovo dall'inventario l'output vanilla e lo sostituisco con lo
        // stesso numero di item randomizzati.
        int removed = player.getInventory().clearOrCountMatchingItems(
                stack -> ItemStack.isSameItemSameComponents(stack, smelted),
                smelted.getCount(),
                player.inventoryMenu.getCraftSlots());

        // For example, taking 8 ingots removes up to 8 matching items from the inventory and
        // crafting grid, then gives back exactly the number removed. If none are found, nothing is
        // given.
        if (removed <= 0) {
            return;
        }

        ItemStack toGive = replacement.copy();
        toGive.setCount(removed);
        // When the inventory cannot take the replacement, it is dropped at the player.
        if (!player.getInventory().add(toGive)) {
            player.drop(toGive, false);
        }
    }

}
