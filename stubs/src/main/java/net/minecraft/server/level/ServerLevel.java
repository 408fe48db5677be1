// Stand-in for Minecraft's ServerLevel: its saved data and its registries.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Minecraft builds both from the server; this stub takes them here.
 */
public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final RegistryAccess registryAccess;

    public ServerLevel(DimensionDataStorage dataStorage, RegistryAccess registryAccess) {
        this.dataStorage = dataStorage;
        this.registryAccess = registryAccess;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
