/*
 * Replaces the items produced by a chosen set of loot tables with items from a mapping stored in
 * the level's saved data. doApply first filters the call: the table id must be known and its path
 * must be listed, the level must be a ServerLevel, the tool must not carry Silk Touch, and the
 * loot must not be empty. It then fetches LootMappingData and looks up each stack under a key made
 * from a source category and the item's registry id. A stack with a mapping is swapped for a copy
 * of the mapped item, and any other stack is kept as it is.
 */
package com.example.lootmod;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public class ChestLootModifier extends LootModifier {
    /**
     * The codec carries only the conditions and priority read by codecStart, because the modifier
     * has no other fields.
     */
    public static final MapCodec<ChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance ->
        codecStart(instance).apply(instance, ChestLootModifier::new));

    public ChestLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        Identifier queriedTable = context.getQueriedLootTableId();
        
        // Check if this is a loot table we want to apply the modifier to
        if (queriedTable == null || !isRandomizableLootTable(queriedTable)) {
            // Only the path of the table id is compared, so a table in any namespace whose path
            // matches is treated like the vanilla one.
            return generatedLoot;
        }

        // Make sure we are on the server
        if (!(context.getLevel() instanceof ServerLevel serverLevel)) {
            return generatedLoot;
        }

        // Se il loot e' stato generato con Silk Touch (es. pesca/scavo/archeo con tocco
        // delicato), nessun oggetto va randomizzato: lasciamo il bottino intatto.
        ItemInstance tool = context.getOptionalParameter(LootContextParams.TOOL);
        // TOOL is optional, so when no tool is given, or the tool is not an ItemStack, the loot
        // goes on to randomization.
        if (tool instanceof ItemStack stack && EnchantmentUtil.hasSilkTouch(serverLevel, stack)) {
            return generatedLoot;
        }

        // Returning early on empty loot avoids fetching or creating the saved data for nothing.
        if (generatedLoot.isEmpty()) {
            return generatedLoot;
        }

        // Get the mapping data
        LootMappingData data = serverLevel.getDataStorage().computeIfAbsent(LootMappingData.TYPE);

        // The result is built as a new list and keeps a one-to-one order with generatedLoot.
        ObjectArrayList<ItemStack> replaced = new ObjectArrayList<>();
        // Per-outcome category: include this table's own category so shuffling
        // is scoped per source (a fishing fish never maps to a chest item).
        String cat = perOutcomeCategory(queriedTable);
        for (ItemStack original : generatedLoot) {
            // Empty stacks are kept in place and are never looked up.
            if (original.isEmpty()) {
                replaced.add(original);
                continue;
            }
            Identifier originalItemId = BuiltInRegistries.ITEM.getKey(original.getItem());
            // For example, a diamond from chests/simple_dungeon gives the key
            // lootmod:chest_item/minecraft_diamond.
            Identifier expectedKey = Identifier.fromNamespaceAndPath("lootmod",
                    cat + "/" + originalItemId.getNamespace() + "_" + originalItemId.getPath());

            // Check if we have a random replacement for this original item
            ItemStack replacement = data.getLootFor(expectedKey);
            if (!replacement.isEmpty()) {
                // A copy is used so that setCount never changes the stack returned by getLootFor.
                ItemStack newStack = replacement.copy();
                // The count comes from the original stack and is capped by the replacement's stack
                // size. For example, 20 original items mapped to an item that stacks to 16 give
                // 16, while mapping to a 64-stack item gives 20.
                newStack.setCount(Math.min(original.getCount(), newStack.getMaxStackSize()));
                replaced.add(newStack);
            } else {
                // Keep the original item
                replaced.add(original);
            }
        }

        return replaced;
    }

    /**
     * Category of the per-outcome shuffle pool, derived from the queried loot table path,
     * so items from different sources (fishing, chests, shearing...) are never exchanged
     * with each other. Unknown paths fall into the shared "misc_item" pool.
     */
    private static String perOutcomeCategory(Identifier queriedTable) {
        // The first match wins, so "gameplay/fishing" also catches sub-tables such as
        // gameplay/fishing/junk, and these all share fishing_item.
        String p = queriedTable.getPath();
        if (p.startsWith("archaeology/")) return "archaeology_item";
        if (p.startsWith("gameplay/fishing")) return "fishing_item";
        if (p.equals("gameplay/piglin_bartering")) return "piglin_item";
        if (p.startsWith("pots/")) return "pot_item";
        if (p.startsWith("gameplay/hero_of_the_village/")) return "hero_gift_item";
        if (p.startsWith("spawners/")) return "spawner_item";
        if (p.startsWith("chests/")) return "chest_item";
        if (p.startsWith("dispensers/")) return "dispenser_item";
        if (p.equals("gameplay/cat_morning_gift")) return "cat_gift_item";
        if (p.equals("gameplay/chicken_lay")) return "chicken_egg_item";
        if (p.equals("gameplay/armadillo_shed")) return "armadillo_shed_item";
        if (p.startsWith("brush/")) return "brush_item";
        if (p.equals("shearing/bogged")) return "bogged_shear_item";
        if (p.equals("shearing/mooshroom")) return "mooshroom_shear_item";
        if (p.equals("shearing/sheep")) return "sheep_shear_item";
        if (p.equals("shearing/snow_golem")) return "snow_golem_shear_item";
        if (p.equals("gameplay/sniffer_digging")) return "sniffer_item";
        if (p.equals("gameplay/turtle_grow")) return "turtle_item";
        if (p.equals("gameplay/panda_sneeze")) return "panda_item";
        if (p.equals("harvest/beehive")) return "beehive_item";
        if (p.equals("carve/pumpkin")) return "pumpkin_item";
        if (p.startsWith("charged_creeper/")) return "charged_creeper_item";
        return "misc_item";
    }

    /**
     * The accepted paths match the cases handled by perOutcomeCategory, so a path added here also
     * needs its own category there, or its items will share the misc_item pool.
     */
    private static boolean isRandomizableLootTable(Identifier id) {
        String path = id.getPath();
        return path.startsWith("chests/") 
            || path.startsWith("gameplay/fishing")
            || path.equals("gameplay/piglin_bartering")
            || path.startsWith("archaeology/")
            || path.equals("gameplay/cat_morning_gift")
            || path.equals("gameplay/chicken_lay")
            || path.equals("gameplay/armadillo_shed")
            || path.equals("gameplay/sniffer_digging")
            || path.startsWith("dispensers/")
            || path.startsWith("pots/")
            || path.startsWith("brush/")
            || path.equals("shearing/bogged")
            || path.equals("shearing/mooshroom")
            || path.equals("shearing/sheep")
            || path.equals("shearing/snow_golem")
            || path.equals("gameplay/turtle_grow")
            || path.equals("gameplay/panda_sneeze")
            || path.startsWith("gameplay/hero_of_the_village/")
            || path.equals("harvest/beehive")
            || path.equals("carve/pumpkin")
            || path.startsWith("charged_creeper/")
            || path.startsWith("spawners/");
    }
}
