// Stand-in for Minecraft's AbstractVillager: a trader with offers.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class AbstractVillager extends LivingEntity {
    /**
     * Stays empty; Minecraft's getOffers fills trades the first time.
     */
    private final MerchantOffers offers = new MerchantOffers();

    public AbstractVillager(EntityType<?> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }
}
