// Stand-in for Minecraft's MinecraftServer: the overworld, the recipes and the world's settings.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final RecipeManager recipeManager;
    /**
     * A new default for each server, where the game reads the world's saved settings.
     */
    private final WorldData worldData = new WorldData();

    public MinecraftServer(ServerLevel overworld, RecipeManager recipeManager) {
        this.overworld = overworld;
        this.recipeManager = recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
