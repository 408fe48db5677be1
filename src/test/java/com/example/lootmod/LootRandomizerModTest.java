/*
 * Checks each rewrite the mod makes to drops, recipes, smelting, trades and loot tables by sending
 * text commands to one shared StandInServer and comparing the answer with text built from the same
 * LootMappingData. The helpers build that expected text: mapped looks up one mapping key, stack
 * caps a count at an item's default max stack size, and offer combines both for one trade. Tests
 * share the server and the mapping, and none of them saves them. The restart and missing-entry
 * tests open their own worlds in subfolders of the shared temp folder.
 */
package com.example.lootmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.StandInServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in server, which loads the mod as the game does: once per JVM, since
 * NeoForge.EVENT_BUS is static. The main world is saved with seed 42 and no entries, so every run
 * sees the same mapping; expected values come from LootMappingData itself.
 */
class LootRandomizerModTest {
    /**
     * Created once for the class, so every world the tests open, including those from
     * worldWithSeed and the restart test, is a subfolder of this one directory.
     */
    @TempDir
    static Path worlds;
    static StandInServer server;
    static LootMappingData data;

    @BeforeAll
    static void start() throws IOException, ReflectiveOperationException {
        // Must run before the first StandInServer is built, because the constructor posts
        // ServerStartedEvent on NeoForge.EVENT_BUS and the mod has to be loaded by then.
        StandInServer.loadMod(LootRandomizerMod.class.getName());
        server = new StandInServer(worldWithSeed("seed42", 42));
        // Read through the storage of the world that worldWithSeed wrote, so this mapping comes
        // from seed 42.
        data = server.overworld().getDataStorage().computeIfAbsent(LootMappingData.TYPE);
    }

    /**
     * Writes a LootMappingData save with the given LootSeed and three empty mappings to the path
     * that DimensionDataStorage gives for that type, then returns the folder. For example,
     * ("missing", 7) gives <temp>/missing with LootSeed 7.
     */
    static Path worldWithSeed(String name, long seed) throws IOException {
        Path world = worlds.resolve(name);
        Files.createDirectories(world);
        Files.writeString(new DimensionDataStorage(world).fileFor(LootMappingData.TYPE),
                "{\"LootSeed\": " + seed + ", \"BlockMapping\": {}, \"MobMapping\": {}, \"ChestMapping\": {}}");
        return world;
    }

    static Item mapped(String key) {
        // Keys are identifier strings such as lootmod:crafting/minecraft_stick, parsed before the
        // lookup.
        return data.getLootFor(Identifier.parse(key)).getItem();
    }

    /**
     * The count is cut to the item's default max stack size, so stack(64, item) for an item that
     * stacks to 16 gives "16 " followed by the item.
     */
    static String stack(int count, Item item) {
        return Math.min(count, item.getDefaultMaxStackSize()) + " " + item;
    }

    /** An offer of the trader's as remapped: the cost keeps its count, the result is capped. */
    static String offer(String trader, int index, int cost, int result) {
        // Each offer index has its own pair of keys, /in for the cost item and /out for the
        // result, so farmer offer 0 reads lootmod:trade/minecraft_farmer/0/in and /0/out.
        String key = "lootmod:trade/" + trader + "/" + index;
        return cost + " " + mapped(key + "/in") + " -> " + stack(result, mapped(key + "/out"));
    }

    static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
    }

    static EntityType<?> entity(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id));
    }

    @Test
    void brokenBlockDropsItsMappedItem() {
        String drops = server.execute("break stone");
        assertEquals(data.getLootFor(block("stone")).toString(), drops);
        // Also fails if the mapped drop equals the vanilla one, so a mapping back to stone cannot
        // pass as a rewrite.
        assertNotEquals("1 minecraft:stone", drops);
    }

    @Test
    void killedMobDropsOneMappedStack() {
        // Two vanilla stacks go in, and only the single mapped stack for the zombie type is
        // expected back.
        assertEquals(data.getLootFor(entity("zombie")).toString(), server.execute("kill zombie rotten_flesh 2 bone 1"));
    }

    @Test
    void cookingRecipesArePatchedAndTheBookRebuilt() {
        // The book line for iron_ingot must show the mapped raw_iron as its ingredient and the
        // mapped smelting result, with count 1, as its output.
        assertTrue(server.execute("recipes").contains("minecraft:iron_ingot: " + mapped("lootmod:ingredient/minecraft_raw_iron")
                + " -> " + stack(1, mapped("lootmod:smelting/minecraft_iron_ingot"))));
    }

    @Test
    void smeltedItemIsSwappedInTheInventory() {
        // All five gold ingots taken from the furnace are expected in the inventory as the mapped
        // item, with the count capped by that item's stack size.
        assertEquals(stack(5, mapped("lootmod:smelting/minecraft_gold_ingot")), server.execute("smelt gold_ingot 5"));
    }

    @Test
    void craftingRecipesArePatchedAndTheBookRebuilt() {
        Item planks = mapped("lootmod:ingredient/minecraft_oak_planks");
        String book = server.execute("recipes");
        // Both plank slots of the stick recipe show the one ingredient mapping of oak_planks. The
        // whole book is passed as the failure message so that a mismatch shows every line.
        assertTrue(book.contains("minecraft:stick: " + planks + ", " + planks + " -> " + stack(4, mapped("lootmod:crafting/minecraft_stick"))), book);
        assertTrue(book.contains("minecraft:oak_planks: " + mapped("lootmod:ingredient/minecraft_oak_log")
                + " -> " + stack(4, mapped("lootmod:crafting/minecraft_oak_planks"))), book);
    }

    @Test
    void traderOffersAreRemappedOnInteraction() {
        // The cost count 20 is kept, and the result count 1 goes through the cap, which leaves it
        // at 1.
        assertEquals(offer("minecraft_farmer", 0, 20, 1), server.execute("trade farmer wheat 20 emerald 1"));
    }

    @Test
    void lootTableItemsAreRemappedByTheLoadedModifier() {
        assertEquals(stack(3, mapped("lootmod:chest_item/minecraft_cod")), server.execute("loot chests/simple_dungeon cod 3"));
    }

    @Test
    void theMappingSurvivesARestart() throws IOException {
        Path world = worlds.resolve("fresh");
        StandInServer first = new StandInServer(world);
        // Taken before stop, which saves the mapping so that the second server can read it from
        // the same folder.
        String drops = first.execute("break stone");
        first.stop();
        // Looked up after the save, so a restart can give the same trade only from the same seed.
        String trade = first.execute("trade cleric rotten_flesh 32 emerald 1");
        StandInServer second = new StandInServer(world);
        // Both answers must match after the reload: the saved block entry and the trade derived
        // from the saved seed.
        assertEquals(drops, second.execute("break stone"));
        assertEquals(trade, second.execute("trade cleric rotten_flesh 32 emerald 1"));
    }

    @Test
    void aBlockMissingFromTheSaveGetsAnEntryOnLoad() throws IOException {
        // Seed 7 with an empty BlockMapping gives stone no entry, so the load itself must create
        // one.
        LootMappingData loaded = new DimensionDataStorage(worldWithSeed("missing", 7)).computeIfAbsent(LootMappingData.TYPE);
        assertFalse(loaded.getLootFor(block("stone")).isEmpty());
        // Dirty, so the entry added on load is written at the next save.
        assertTrue(loaded.isDirty());
    }

    @Nested
    class Rules {
        @Test
        void creativePlayersAndSilkTouchKeepTheVanillaDrop() {
            // Both answers are the unchanged vanilla drop that the break command starts from.
            assertEquals("1 minecraft:stone", server.execute("break stone creative"));
            assertEquals("1 minecraft:stone", server.execute("break stone silk"));
        }

        @Test
        void playersKeepTheirDrops() {
            // The drops of a killed player come back unchanged and in their order, unlike the
            // single mapped stack a zombie gives.
            assertEquals("3 minecraft:diamond, 1 minecraft:bone", server.execute("kill player diamond 3 bone 1"));
        }

        @Test
        void aPatchedCookingResultIsNotSwappedAgain() {
            Item patched = mapped("lootmod:smelting/minecraft_iron_ingot");
            // The item is named by its text, which the server parses as an id, and the count of 2
            // is expected back unchanged.
            assertEquals("2 " + patched, server.execute("smelt " + patched + " 2"));
        }

        @Test
        void tradeResultsAreCappedByStackSizeAndCostsKeepTheirCount() {
            // Offers are added until one maps to an item that stacks to less than 64.
            StringBuilder command = new StringBuilder("trade librarian");
            List<String> expected = new ArrayList<>();
            boolean capped = false;
            // Stops after the first index whose result maps to an item stacking below 64. Every
            // offer checks that the cost keeps 3, and the last also checks the cap. The test
            // relies on some index mapping to such an item.
            for (int i = 0; !capped; i++) {
                capped = mapped("lootmod:trade/minecraft_librarian/" + i + "/out").getDefaultMaxStackSize() < 64;
                command.append(" book 3 bread 64");
                expected.add(offer("minecraft_librarian", i, 3, 64));
            }
            assertEquals(String.join("; ", expected), server.execute(command.toString()));
        }

        @Test
        void wanderingTradersHaveTheirOwnMapping() {
            // The wandering_trader prefix has no minecraft_ part, so its keys differ from those of
            // every villager profession.
            assertEquals(offer("wandering_trader", 0, 5, 16), server.execute("trade wandering_trader emerald 5 ender_pearl 16"));
        }

        @Test
        void blocksAndMobsGetDistinctItemsAndNeverBannedOnes() {
            List<Item> picks = new ArrayList<>();
            // Every registered block and entity type is looked up, so each one must have a pick.
            BuiltInRegistries.BLOCK.forEach(block -> picks.add(data.getLootFor(block).getItem()));
            BuiltInRegistries.ENTITY_TYPE.forEach(type -> picks.add(data.getLootFor(type).getItem()));
            // A banned or missing pick comes back as EMPTY, whose item is null.
            assertFalse(picks.contains(null));
            // A set of the same size means no item is picked twice across both registries.
            assertEquals(picks.size(), new HashSet<>(picks).size());
        }
    }

    @Nested
    class LootTables {
        @Test
        void eachSourceKeepsItsOwnMapping() {
            // The fishing and chest tables use separate prefixes, fishing_item and chest_item, for
            // the same cod, so their answers are expected to differ.
            String fished = server.execute("loot gameplay/fishing/fish cod 1");
            assertEquals(stack(1, mapped("lootmod:fishing_item/minecraft_cod")), fished);
            assertNotEquals(server.execute("loot chests/simple_dungeon cod 1"), fished);
        }

        @Test
        void unlistedTablesAndSilkTouchLeaveTheLootAlone() {
            // entities/zombie is not among the remapped tables, and a silk-touch tool in the
            // context leaves even a listed table unchanged.
            assertEquals("3 minecraft:cod", server.execute("loot entities/zombie cod 3"));
            assertEquals("3 minecraft:cod", server.execute("loot chests/simple_dungeon silk cod 3"));
        }

        @Test
        void emptyStacksKeepTheirPlace() {
            // The empty air stack stays first with count 0, and only the cod after it is remapped.
            assertEquals("0 minecraft:air, " + stack(3, mapped("lootmod:chest_item/minecraft_cod")),
                    server.execute("loot chests/simple_dungeon air 0 cod 3"));
        }

        @Test
        void countsAreCappedByTheNewItemsStackSize() {
            for (Item item : BuiltInRegistries.ITEM) {
                // Chest keys replace the colon of the item id, so minecraft:cod becomes
                // lootmod:chest_item/minecraft_cod.
                Item replacement = mapped("lootmod:chest_item/" + item.toString().replace(':', '_'));
                if (replacement.getDefaultMaxStackSize() < 64) {
                    assertEquals(stack(64, replacement), server.execute("loot chests/simple_dungeon " + item + " 64"));
                    return;
                }
            }
            // Reached only if no registered item has a chest mapping to an item that stacks below
            // 64.
            fail("no item maps to one that stacks to less than 64");
        }
    }
}
