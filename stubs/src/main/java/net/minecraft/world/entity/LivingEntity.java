// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final EntityType<?> type;

    public LivingEntity(EntityType<?> type, Level level) {
        // Placed at y 64, unlike Minecraft's 0.
        super(level, 0, 64, 0);
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }
}
