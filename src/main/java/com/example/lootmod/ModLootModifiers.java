/*
 * Registers the chest loot modifier's codec under the id "lootmod:chest_loot", so that loot
 * modifier JSON files naming that type can be decoded into a ChestLootModifier.
 */
package com.example.lootmod;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registra il GLM personalizzato con NeoForge.
 */
public class ModLootModifiers {

    /**
     * Entries added here reach NeoForge's registry only after MODIFIERS.register(modEventBus) is
     * called, which the LootRandomizerMod constructor does.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    LootRandomizerMod.MOD_ID);

    /**
     * GLM delle casse (type = "lootmod:chest_loot").
     */
    public static final Supplier<MapCodec<ChestLootModifier>> CHEST_LOOT =
            MODIFIERS.register("chest_loot", () -> ChestLootModifier.CODEC);

}
