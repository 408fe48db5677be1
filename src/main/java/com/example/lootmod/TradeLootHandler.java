package com.example.lootmod;

import java.lang.reflect.Field;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Quando un giocatore interagisce con un villico o con il Mercante
 * Errante, sostituisce gli item dei suoi trade con quelli assegnati dal
 * {@link LootMappingData} del mondo.
 *
 * <ul>
 *   <li><b>Output</b> (cosa si riceve): sostituito con l'item della mappa,
 *       mantenendo la quantità originale (entro il max stack).</li>
 *   <li><b>Input</b> (cosa si paga): opzionale ({@link #RANDOMIZE_INPUT});
 *       si sostituisce solo l'item del primo costo, la quantità resta
 *       quella originale.</li>
 * </ul>
 */
public class TradeLootHandler {
    /**
     * Flag di randomizzazione dell'input (cosa si paga).
     *
     * <ul>
     *   <li><b>true</b>: il primo costo di ogni trade viene sostituito con
     *       l'item assegnato dalla mappa. La quantità di input NON cambia:
     *       resta quella originaria.</li>
     *   <li><b>false</b>: l'input resta quello originario.</li>
     * </ul>
     */
    private static final boolean RANDOMIZE_INPUT = true;

    // Campi di MerchantOffer letti/scritti via reflection: l'output (result),
    // il prezzo base (baseCostA) e il costo A attivo (costA). Se un campo non
    // viene trovato, la parte corrispondente della randomizzazione non viene
    // applicata ma il resto continua a funzionare.
    private static final Field RESULT_FIELD = findField("result");
    private static final Field BASE_COST_A_FIELD = findField("baseCostA");
    private static final Field COST_A_FIELD = findField("costA");

    static {
        System.out.println("[lootmod] TradeLootHandler - campi trovati: result=" + (RESULT_FIELD != null)
                + ", baseCostA=" + (BASE_COST_A_FIELD != null)
                + ", costA=" + (COST_A_FIELD != null)
                + " | randomizzazione input richiesta" + (RANDOMIZE_INPUT ? ""
                        : " (ma disattivata da RANDOMIZE_INPUT=false)")
                + (BASE_COST_A_FIELD == null ? " ma NON POSSIBILE (manca baseCostA)" : ""));
    }

    private static Field findField(String name) {
        try {
            Field f = MerchantOffer.class.getDeclaredField(name);
            // Needed to read and write fields that MerchantOffer does not expose.
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            // Un campo mancante disattiva solo quella parte della
            // randomizzazione, senza far crashare il gioco.
            System.err.println("[lootmod] Campo '" + name + "' non trovato in "
                    + "MerchantOffer: quella parte della "
                    + "randomizzazione dei trade non funzionera. Dettagli: " + e);
            return null;
        }
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Without the result field nothing is changed, not even the input.
        if (RESULT_FIELD == null) return;
        Player player = event.getEntity();
        // Only the server side is handled, because the mapping lives in the server level's data
        // storage.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        if (!(event.getTarget() instanceof AbstractVillager trader)) return;

        MerchantOffers offers = trader.getOffers();
        // Returning here means traders with no offers never cause the mapping data to be created.
        if (offers.isEmpty()) return;

        LootMappingData mapping = serverLevel.getDataStorage()
                .computeIfAbsent(LootMappingData.TYPE);

        // The key depends only on profession, so every villager of one profession shares the same
        // per-index mapping. Every trader that is not a Villager uses "wandering_trader".
        String traderKey = traderKeyFor(trader);
        for (int i = 0; i < offers.size(); i++) {
            try {
                applyMapping(traderKey, i, offers.get(i), mapping);
            } catch (Throwable t) {
                System.err.println("[lootmod] Errore randomizzando il trade #" + i
                        + " di " + traderKey + ": " + t);
            }
        }
    }

    private void applyMapping(String traderKey, int index, MerchantOffer offer,
                              LootMappingData mapping) {
        applyOutput(traderKey, index, offer, mapping);
        // Input is changed only when baseCostA was found. costA on its own is never written.
        if (RANDOMIZE_INPUT && BASE_COST_A_FIELD != null) {
            applyInput(traderKey, index, offer, mapping);
        }
    }

    /** Sostituisce l'output del trade con quello assegnato dalla mappa. */
    private void applyOutput(String traderKey, int index, MerchantOffer offer,
                             LootMappingData mapping) {
        Identifier key = outputKeyFor(traderKey, index);
        ItemStack replacement = mapping.getLootFor(key);
        // An empty stack from the mapping means no assignment, so the original output stays.
        if (replacement.isEmpty()) return;

        ItemStack current = offer.getResult();
        // A missing or empty result falls back to a count of 1, so the replacement still gets
        // placed with one item instead of zero.
        int count = (current == null || current.isEmpty()) ? 1 : current.getCount();
        if (current != null
                && ItemStack.isSameItemSameComponents(current, replacement)
                && current.getCount() == count) {
            return;
        }

        ItemStack toSet = replacement.copy();
        // The stack is copied so that setCount never changes the stack held by the mapping. The
        // count is capped at the replacement's max stack size: an original count of 64 with a
        // replacement that stacks to 16 yields 16.
        toSet.setCount(Math.min(count, toSet.getMaxStackSize()));
        setField(RESULT_FIELD, offer, toSet);
    }

    /**
     * Sostituisce l'input del trade (cosa il giocatore paga) con l'item
     * assegnato dal {@link LootMappingData}. La quantità originale viene
     * mantenuta: cambia SOLO l'item pagato. Entrambi i campi del prezzo
     * (baseCostA e costA) ricevono la sostituzione.
     */
    private void applyInput(String traderKey, int index, MerchantOffer offer,
                            LootMappingData mapping) {
        Identifier key = inputKeyFor(traderKey, index);
        ItemStack replacement = mapping.getLootFor(key);
        if (replacement.isEmpty()) return;

        ItemStack current = offer.getBaseCostA();
        // Trades without a first cost are left untouched.
        if (current == null || current.isEmpty()) return;

        int count = current.getCount();
        if (ItemStack.isSameItemSameComponents(current, replacement)) {
            return;
        }

        // baseCostA: il prezzo base; si sostituisce l'item preservando la
        // quantità originale.
        ItemCost newBase = new ItemCost(replacement.getItem(), count);
        setField(BASE_COST_A_FIELD, offer, newBase);

        // costA: il costo attivo, aggiornato con lo stesso item e quantità.
        if (COST_A_FIELD != null) {
            ItemCost newCurrent = new ItemCost(replacement.getItem(), count);
            setField(COST_A_FIELD, offer, newCurrent);
        }
    }

    private void setField(Field field, MerchantOffer offer, Object value) {
        try {
            // A failed write is logged and not thrown, so the offer keeps its previous value.
            field.set(offer, value);
        } catch (Throwable t) {
            System.err.println("[lootmod] Impossibile scrivere il campo '"
                    + field.getName() + "' di MerchantOffer: " + t);
        }
    }

    private static Identifier outputKeyFor(String traderKey, int index) {
        return Identifier.fromNamespaceAndPath("lootmod",
                "trade/" + traderKey + "/" + index + "/out");
    }

    private static Identifier inputKeyFor(String traderKey, int index) {
        return Identifier.fromNamespaceAndPath("lootmod",
                "trade/" + traderKey + "/" + index + "/in");
    }

    private static String traderKeyFor(AbstractVillager trader) {
        if (trader instanceof Villager villager) {
            Identifier professionId =
                    BuiltInRegistries.VILLAGER_PROFESSION.getKey(
                            villager.getVillagerData().profession().value());
            if (professionId != null) {
                // The namespace and path are joined with "_" rather than ":", so a profession like
                // minecraft:farmer becomes the segment "minecraft_farmer". That gives keys such as
                // "lootmod:trade/minecraft_farmer/0/out".
                return professionId.getNamespace() + "_" + professionId.getPath();
            }
        }
        return "wandering_trader";
    }

}
