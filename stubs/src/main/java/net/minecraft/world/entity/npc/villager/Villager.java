// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    /**
     * Fixed here; Minecraft's villagers can change profession.
     */
    private final VillagerData villagerData;

    public Villager(EntityType<?> type, Level level, VillagerData villagerData) {
        super(type, level);
        this.villagerData = villagerData;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }
}
