package com.example.lootmod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Replaces every drop of a broken block with the single stack mapped to that block.
 */
public class LootBreakHandler {

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Creative players breaking blocks are not affected
        Entity breaker = event.getBreaker();
        if (breaker instanceof Player player && player.isCreative()) {
            return;
        }

        // Se hai rotto il blocco con Tocco Delicato, vuoi il blocco intero nello stesso stato
        // in cui lo hai colto (anche un blocco altrimenti mappato in loot diverso); nessuna
        // randomizzazione.
        if (EnchantmentUtil.hasSilkTouch(serverLevel, event.getTool())) {
            return;
        }

        // Get the mapping data for the level
        LootMappingData data = serverLevel.getDataStorage().computeIfAbsent(LootMappingData.TYPE);

        // Get the mapped drop
        ItemStack customDrop = data.getLootFor(event.getState().getBlock());
        
        if (customDrop.isEmpty()) {
            return;
        }

        BlockPos pos = event.getPos();
        
        // Clear vanilla drops
        event.getDrops().clear();
        
        // Add our custom drop
        event.getDrops().add(new ItemEntity(serverLevel, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, customDrop));
    }
}
