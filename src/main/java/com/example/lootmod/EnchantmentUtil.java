package com.example.lootmod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Piccole utility condivise tra gli handler ({@link LootBreakHandler} e {@link ChestLootModifier}).
 */
final class EnchantmentUtil {
    private EnchantmentUtil() {}

    /**
     * True se lo stack in mano a chi rompe/cattura/pesca ha Tocco Delicato. L'enchantment
     * viene cercato nel registry del livello tramite il suo identificatore.
     */
    static boolean hasSilkTouch(ServerLevel level, ItemStack tool) {
        // A null or empty tool counts as no Silk Touch, so callers can pass an optional tool
        // directly.
        if (tool == null || tool.isEmpty()) {
            return false;
        }
        // A missing enchantment registry throws here. A Silk Touch entry absent from the registry
        // yields false instead.
        Registry<Enchantment> enchLookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return enchLookup.get(Enchantments.SILK_TOUCH.identifier())
                .map(holder -> tool.getEnchantments().getLevel(holder) > 0)
                .orElse(false);
    }
}
