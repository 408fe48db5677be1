// Stand-in for Minecraft's Enchantments: keys of enchantments in the world's registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = new ResourceKey<>(Identifier.parse("silk_touch"));

    private Enchantments() {}
}
