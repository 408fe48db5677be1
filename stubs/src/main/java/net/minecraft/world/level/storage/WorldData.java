// Stand-in for Minecraft's WorldData.
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;

/**
 * An interface in Minecraft.
 */
public class WorldData {
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
