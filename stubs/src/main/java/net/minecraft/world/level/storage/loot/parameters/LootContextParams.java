// Stand-in for Minecraft's LootContextParams.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemInstance;

public final class LootContextParams {
    public static final ContextKey<ItemInstance> TOOL = new ContextKey<>(Identifier.parse("tool"));

    private LootContextParams() {}
}
