package com.example.lootmod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists a randomized loot mapping as saved data.
 * <ul>
 *   <li>Blocks: the item that the block drops when it is broken.</li>
 *   <li>Mobs: the item that it drops when it is killed.</li>
 *   <li>Loot tables: the item assigned to a specific loot table id.</li>
 * </ul>
 * All decisions derive from the {@code lootSeed}, generated when the data is
 * first created; every later choice uses a RandomSource seeded from it.
 * <p>
 * <b>Uniqueness:</b> each group ("drop" for blocks and mobs, plus the groups
 * derived from loot table ids) keeps its own set of items already assigned.
 * In this way the same item is not picked twice within a group, unless there
 * are fewer assignable items than entries to fill.
 */
public class LootMappingData extends SavedData {

    /**
     * Saved under the id "lootmod:loot_mapping". Loading goes through the private constructor, so
     * any block or entity type missing from a stored save gets an entry on load.
     */
    public static final SavedDataType<LootMappingData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(LootRandomizerMod.MOD_ID, "loot_mapping"),
            LootMappingData::createNew,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.LONG.fieldOf("LootSeed").forGetter(d -> d.lootSeed),
                    Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC).fieldOf("BlockMapping").forGetter(d -> d.blockToItem),
                    Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC).fieldOf("MobMapping").forGetter(d -> d.entityToItem),
                    Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC).fieldOf("ChestMapping").forGetter(d -> d.chestTableToItem)
            ).apply(instance, LootMappingData::new))
    );

    /**
     * Each salt is XORed into lootSeed, so block, mob, missing-entry and loot-table picks draw
     * from separate random streams of the same seed.
     */
    private static final long MOB_SEED_SALT = 0x2545F4914F6CDD1DL;
    private static final long CHEST_SEED_SALT = 0xC2B2AE3D27D4EB4FL;
    private static final long MISSING_ENTRY_SALT = 0x9E3779B97F4A7C15L;

    /**
     * Items that must NEVER be used as replacement drop.
     */
    private static final Set<Identifier> BANNED_ITEMS = bannedItemSet(
            "minecraft:barrier",
            "minecraft:structure_block",
            "minecraft:structure_void",
            "minecraft:command_block",
            "minecraft:command_block_minecart",
            "minecraft:chain_command_block",
            "minecraft:repeating_command_block",
            "minecraft:jigsaw",
            "minecraft:light",
            "minecraft:debug_stick",
            "minecraft:air",
            "minecraft:test_block",
            "minecraft:test_instance_block",
            "minecraft:enchanted_book",
            "minecraft:knowledge_book"
    );

    /**
     * Runs once at class load. Every id must parse as "namespace:path", or the class fails to
     * initialize.
     */
    private static Set<Identifier> bannedItemSet(String... ids) {
        Set<Identifier> set = new HashSet<>();
        for (String id : ids) {
            set.add(Identifier.parse(id));
        }
        return set;
    }

    private final long lootSeed;

    private final Map<Identifier, Identifier> blockToItem;
    private final Map<Identifier, Identifier> entityToItem;
    private final Map<Identifier, Identifier> chestTableToItem;

    /**
     * Gruppi per unicita': ogni gruppo ha il suo insieme di item gia' assegnati.
     * I blocchi e i mob condividono il gruppo "drop".
     */
    private final Map<String, Set<Identifier>> usedByGroup = new HashMap<>();

    /**
     * Each map is copied into a HashMap owned by this object, because getLootFor and
     * fillMissingEntries write to them. The used sets must be rebuilt before filling, so new
     * entries avoid items the save already holds.
     */
    private LootMappingData(long lootSeed, Map<Identifier, Identifier> blockToItem, Map<Identifier, Identifier> entityToItem, Map<Identifier, Identifier> chestTableToItem) {
        this.lootSeed = lootSeed;
        this.blockToItem = new HashMap<>(blockToItem);
        this.entityToItem = new HashMap<>(entityToItem);
        this.chestTableToItem = new HashMap<>(chestTableToItem);
        rebuildUsedByGroup();
        fillMissingEntries();
    }

    // -------------------------------------------------------------------------
    // Tracciamento uso per unicita'
    // -------------------------------------------------------------------------

    /**
     * Ricostruisce i registri di uso per gruppo a partire dalle mappe caricate.
     */
    private void rebuildUsedByGroup() {
        usedByGroup.clear();
        for (Identifier item : blockToItem.values()) {
            markUsed("drop", item);
        }
        for (Identifier item : entityToItem.values()) {
            markUsed("drop", item);
        }
        // Loot table entries are grouped by their id, so a smelting key and a chest key may share
        // the same item.
        for (Map.Entry<Identifier, Identifier> entry : chestTableToItem.entrySet()) {
            markUsed(groupFor(entry.getKey()), entry.getValue());
        }
    }

    private void markUsed(String group, Identifier item) {
        // Null items are skipped instead of being recorded.
        if (item == null) return;
        usedByGroup.computeIfAbsent(group, g -> new HashSet<>()).add(item);
    }

    /**
     * Deduce il gruppo di unicita' dall'id della loot table.
     */
    private static String groupFor(Identifier lootTableId) {
        // The group is the path part before the first '/', or the whole path if there is none. For
        // example, "smelting/minecraft_iron_ingot" gives "cottura" and "chests/simple_dungeon"
        // gives "drop". Unknown categories share "drop" with blocks and mobs.
        String path = lootTableId.getPath();
        int slash = path.indexOf('/');
        String category = slash >= 0 ? path.substring(0, slash) : path;
        return switch (category) {
            case "smelting" -> "cottura";
            case "crafting" -> "crafting";
            case "ingredient" -> "ingredient";
            default -> "drop";
        };
    }

    /**
     * Sceglie, dato un RandomSource, un item non ancora usato nel gruppo e lo
     * registra. Se tutti gli item assegnabili sono gia' stati usati (catalogo
     * piu' piccolo dei blocchi) fa un fallback su una scelta casuale piena.
     */
    private Identifier pickUnique(RandomSource random, List<Identifier> allItems, String group) {
        // The group's set is created on first use. The picked item is recorded even when the
        // fallback repeats one.
        Set<Identifier> used = usedByGroup.computeIfAbsent(group, g -> new HashSet<>());

        List<Identifier> available = new ArrayList<>(allItems.size());
        for (Identifier candidate : allItems) {
            if (!used.contains(candidate)) {
                available.add(candidate);
            }
        }

        // Repeats start only once every assignable item in the group is used, and then come from
        // the full list. allItems must be non-empty, since the pick indexes into the pool.
        List<Identifier> pool = available.isEmpty() ? allItems : available;
        Identifier picked = pool.get(random.nextInt(pool.size()));
        used.add(picked);
        return picked;
    }

    // -------------------------------------------------------------------------
    // Factory / generazione iniziale
    // -------------------------------------------------------------------------

    private static LootMappingData createNew() {
        // This is the only point where randomness enters. Every later choice can be reproduced
        // from this value.
        long seed = System.nanoTime() ^ Double.doubleToLongBits(Math.random());
        LootMappingData data = new LootMappingData(seed, new HashMap<>(), new HashMap<>(), new HashMap<>());
        // Il costruttore ha gia' riempito le mappe: le voci vengono rigenerate,
        // quindi gli item segnati come usati vanno azzerati.
        data.usedByGroup.clear();
        // The constructor already filled every block and mob from the missing-entry streams. After
        // the clear, these calls overwrite each entry with picks from the main streams. Blocks go
        // first and share "drop" with mobs, so mobs avoid items given to blocks.
        data.generateBlockMapping();
        data.generateMobMapping();
        // Marks the freshly generated data for saving.
        data.setDirty();
        return data;
    }

    /**
     * Genera una mappatura casuale (ma deterministica dallo seed) per ogni blocco
     * presente nel registro, evitando item gia' usati nel gruppo "drop".
     */
    private void generateBlockMapping() {
        // The same seed and the same registry contents give the same block mapping.
        RandomSource random = RandomSource.create(lootSeed);
        List<Identifier> allItems = allItemIds();

        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
            blockToItem.put(blockId, pickUnique(random, allItems, "drop"));
        }
    }

    /**
     * Genera una mappatura casuale (ma deterministica dallo seed) per ogni tipo
     * di entita', evitando item gia' usati nel gruppo "drop".
     */
    private void generateMobMapping() {
        RandomSource random = RandomSource.create(lootSeed ^ MOB_SEED_SALT);
        List<Identifier> allItems = allItemIds();

        for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
            Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
            entityToItem.put(entityId, pickUnique(random, allItems, "drop"));
        }
    }

    /**
     * Genera le voci mancanti per blocchi e mob in modo deterministico dallo
     * stesso lootSeed, mantenendo l'unicita' anche rispetto alle voci gia'
     * presenti.
     */
    private void fillMissingEntries() {
        boolean changed = false;

        // Absent entries draw from their own salted streams, so the filled entries do not replay
        // the main-stream sequence.
        RandomSource blockRandom = RandomSource.create(lootSeed ^ MISSING_ENTRY_SALT);
        List<Identifier> allItems = allItemIds();
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
            if (!blockToItem.containsKey(blockId)) {
                blockToItem.put(blockId, pickUnique(blockRandom, allItems, "drop"));
                changed = true;
            }
        }

        RandomSource mobRandom = RandomSource.create(lootSeed ^ MOB_SEED_SALT ^ MISSING_ENTRY_SALT);
        for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
            Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
            if (!entityToItem.containsKey(entityId)) {
                entityToItem.put(entityId, pickUnique(mobRandom, allItems, "drop"));
                changed = true;
            }
        }

        // Only additions mark the data dirty, so loading complete maps does not force a save.
        if (changed) {
            setDirty();
        }
    }

    /**
     * Restituisce la lista degli id di tutti gli item validi (escludendo quelli
     * in {@link #BANNED_ITEMS}). Il tutto è in ordine stabile perché sfrutta
     * l'ordine di iterazione del registro, così lo stesso seed produce sempre
     * gli stessi risultati.
     */
    private List<Identifier> allItemIds() {
        List<Identifier> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (BANNED_ITEMS.contains(id)) continue;
            ids.add(id);
        }
        return ids;
    }

    // -------------------------------------------------------------------------
    // Lookup (usati a runtime dagli handler evento)
    // -------------------------------------------------------------------------

    /**
     * Restituisce l'ItemStack che deve essere droppato quando si rompe il blocco
     * specificato. Restituisce {@link ItemStack#EMPTY} se l'item assegnato non e' valido.
     */
    public ItemStack getLootFor(Block block) {
        // An unmapped block yields null here, which stackFromId turns into EMPTY.
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
        Identifier itemId = blockToItem.get(blockId);
        return stackFromId(itemId);
    }

    /**
     * Restituisce l'ItemStack che deve essere droppato quando si uccide
     * un'entita' del tipo specificato. Restituisce {@link ItemStack#EMPTY} se
     * l'item assegnato non e' valido.
     */
    public ItemStack getLootFor(EntityType<?> entityType) {
        Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        Identifier itemId = entityToItem.get(entityId);
        return stackFromId(itemId);
    }

    /**
     * Restituisce l'ItemStack assegnato a una loot table specifica. Se la loot
     * table non e' mai stata vista prima, viene assegnato casualmente (in modo
     * deterministico dallo seed) un item valido, memorizzato per renderlo
     * consistente ai successivi accessi, con l'unicita' all'interno del gruppo.
     */
    public ItemStack getLootFor(Identifier lootTableId) {
        Identifier itemId = chestTableToItem.get(lootTableId);
        if (itemId == null) {
            // The id's string hash gives each table its own stream. The item picked still depends
            // on what the group already holds, so the order in which tables are first seen affects
            // the results. The pick is stored and marked dirty, so later lookups and saves keep
            // it.
            RandomSource random = RandomSource.create(lootSeed ^ CHEST_SEED_SALT ^ lootTableId.toString().hashCode());
            List<Identifier> allItems = allItemIds();
            itemId = pickUnique(random, allItems, groupFor(lootTableId));
            chestTableToItem.put(lootTableId, itemId);
            setDirty();
        }
        return stackFromId(itemId);
    }

    private ItemStack stackFromId(Identifier itemId) {
        // Banned ids are rejected here too, so a stored entry naming a banned item yields EMPTY.
        // The stack always has count 1, and callers adjust it.
        if (itemId == null) return ItemStack.EMPTY;
        if (BANNED_ITEMS.contains(itemId)) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null) return ItemStack.EMPTY;
        return new ItemStack(item, 1);
    }
}
