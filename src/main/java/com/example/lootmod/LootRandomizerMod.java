package com.example.lootmod;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Mod per NeoForge che rimappa casualmente gli item ottenuti da:
 *  - blocchi rotti
 *  - entita' uccise (mob)
 *  - casse/loot table
 *  - fusione, crafting e commercio
 *
 * Utilizza un approccio a due livelli:
 *  - Global Loot Modifier (modifica a livello di loot table: casse)
 *  - Handler di eventi (blocchi, mob, fusione, crafting, commercio)
 */
@Mod(LootRandomizerMod.MOD_ID)
public class LootRandomizerMod {

    public static final String MOD_ID = "lootmod";

    private static final Logger LOGGER = LogUtils.getLogger();

    public LootRandomizerMod(IEventBus modEventBus) {
        LOGGER.info("[lootmod] Costruttore del mod in esecuzione, registro gli handler...");

        // Registrazione del GLM delle casse.
        ModLootModifiers.MODIFIERS.register(modEventBus);

        // Handler per blocchi, mob, fusione, crafting e commercio.
        NeoForge.EVENT_BUS.register(new LootBreakHandler());
        NeoForge.EVENT_BUS.register(new MobLootHandler());
        NeoForge.EVENT_BUS.register(new SmeltingLootHandler());
        NeoForge.EVENT_BUS.register(new CraftingLootHandler());
        NeoForge.EVENT_BUS.register(new TradeLootHandler());

        LOGGER.info("[lootmod] Tutti gli handler registrati.");
    }
}
