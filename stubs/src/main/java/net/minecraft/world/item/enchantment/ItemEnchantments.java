// Stand-in for Minecraft's ItemEnchantments: the level of each enchantment on a stack.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;

public record ItemEnchantments(Map<Enchantment, Integer> levels) {
    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment.value(), 0);
    }
}
