package com.example.lootmod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Rimappa i drop delle entita' uccise (giocatori esclusi) secondo la
 * mappatura randomizzata, sostituendo tutti i drop regolari con un singolo
 * item di sostituzione.
 */
public class MobLootHandler {

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Players keep their normal drops.
        if (entity instanceof Player) {
            return;
        }

        // The mapping lives in server saved data, so client-side events are ignored.
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        LootMappingData mapping = serverLevel.getDataStorage().computeIfAbsent(LootMappingData.TYPE);
        ItemStack customDrop = mapping.getLootFor(entity.getType());
        // With no mapped item, the vanilla drops stay untouched.
        if (customDrop.isEmpty()) {
            return;
        }

        // Sostituisco tutti i drop vanilla con il drop randomizzato, nella
        // posizione dell'entita'.
        event.getDrops().clear();
        // A single stack of count 1 replaces all the drops, at the entity's position.
        event.getDrops().add(new ItemEntity(
                serverLevel, entity.getX(), entity.getY(), entity.getZ(), customDrop));
    }
}
