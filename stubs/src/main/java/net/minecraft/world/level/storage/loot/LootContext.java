// Stand-in for Minecraft's LootContext: the table being rolled, the level and the parameters.
package net.minecraft.world.level.storage.loot;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.Level;

public class LootContext {
    private final Identifier queriedLootTableId;
    private final Level level;
    private final Map<ContextKey<?>, Object> parameters;

    public LootContext(Identifier queriedLootTableId, Level level, Map<ContextKey<?>, Object> parameters) {
        this.queriedLootTableId = queriedLootTableId;
        this.level = level;
        this.parameters = parameters;
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    /**
     * Minecraft's getLevel returns a ServerLevel.
     */
    public Level getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionalParameter(ContextKey<T> key) {
        return (T) parameters.get(key);
    }
}
