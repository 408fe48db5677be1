// Stand-in for the game's server: registers a small set of content, loads the mod named by the
// first argument as NeoForge does, opens the world folder named by the second, loads the global loot
// modifiers from the data files, posts ServerStartedEvent and turns the commands typed on standard input into the game's events.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public class StandInServer extends MinecraftServer {
    private static final Registry<Enchantment> ENCHANTMENTS = new Registry<>();
    private static final Enchantment SILK_TOUCH = ENCHANTMENTS.register(Enchantments.SILK_TOUCH.identifier(), new Enchantment());

    static {
        for (String id : List.of("air", "stone", "cobblestone", "dirt", "sand", "glass", "oak_log", "oak_planks",
                "iron_ore", "crafting_table", "barrier", "command_block")) {
            BuiltInRegistries.BLOCK.register(Identifier.parse(id), new Block());
            BuiltInRegistries.ITEM.register(Identifier.parse(id), new Item(64));
        }
        for (String id : List.of("stick", "raw_iron", "iron_ingot", "beef", "cooked_beef", "rotten_flesh", "leather",
                "bone", "emerald", "bread", "wheat", "paper", "book", "diamond", "gold_ingot", "cod", "salmon",
                "structure_block", "structure_void", "command_block_minecart", "chain_command_block",
                "repeating_command_block", "jigsaw", "light", "debug_stick", "test_block", "test_instance_block",
                "enchanted_book", "knowledge_book")) {
            BuiltInRegistries.ITEM.register(Identifier.parse(id), new Item(64));
        }
        for (String id : List.of("ender_pearl", "egg")) {
            BuiltInRegistries.ITEM.register(Identifier.parse(id), new Item(16));
        }
        for (String id : List.of("iron_sword", "iron_pickaxe")) {
            BuiltInRegistries.ITEM.register(Identifier.parse(id), new Item(1));
        }
        for (String id : List.of("zombie", "cow", "player", "villager", "wandering_trader")) {
            BuiltInRegistries.ENTITY_TYPE.register(Identifier.parse(id), new EntityType<>());
        }
        for (String id : List.of("farmer", "librarian", "cleric", "fisherman")) {
            BuiltInRegistries.VILLAGER_PROFESSION.register(Identifier.parse(id), new VillagerProfession());
        }
    }

    private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

    public StandInServer(Path worldFolder) throws IOException {
        super(new ServerLevel(new DimensionDataStorage(worldFolder),
                new RegistryAccess().with(Registries.ENCHANTMENT, ENCHANTMENTS)), new RecipeManager(recipes()));
        loadLootModifiers();
        getRecipeManager().finalizeRecipeLoading(getWorldData().enabledFeatures());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        loadMod(args[0]);
        StandInServer server = new StandInServer(Path.of(args.length > 1 ? args[1] : "run/world"));
        System.out.println("Started. Commands: break, kill, smelt, trade, recipes, loot, stop");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println(server.execute(line));
            }
        }
        server.stop();
    }

    /** Constructs the mod with a new mod bus, then posts the registration event on that bus. */
    public static void loadMod(String className) throws IOException, ReflectiveOperationException {
        Class<?> modClass = Class.forName(className);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !declaredModIds().contains(mod.value())) {
            throw new IllegalStateException(className + " is not a mod declared in META-INF/neoforge.mods.toml");
        }
        IEventBus modBus = BusBuilder.builder().build();
        // Only a constructor that takes just the mod bus is tried, while NeoForge also accepts
        // constructors that take the mod container or the dist.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        // Posts RegisterEvent for the loot modifier serializer registry only, where NeoForge posts
        // one for every registry.
        modBus.post(new RegisterEvent(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
    }

    private static Set<String> declaredModIds() throws IOException {
        Set<String> ids = new HashSet<>();
        // Takes modId lines by pattern instead of parsing the TOML the way FML does, so only lines
        // of the form modId = "..." count.
        Pattern modId = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
        for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                Matcher matcher = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /**
     * Each data/neoforge/loot_modifiers/global_loot_modifiers.json on the classpath lists modifiers;
     * each one's own file is decoded by the codec registered under its type.
     */
    private void loadLootModifiers() throws IOException {
        ClassLoader loader = StandInServer.class.getClassLoader();
        // Reads every copy of the list on the classpath and ignores its replace field, which
        // NeoForge honours when it loads data packs.
        for (URL list : Collections.list(loader.getResources("data/neoforge/loot_modifiers/global_loot_modifiers.json"))) {
            for (Object entry : (List<?>) readJson(list).get("entries")) {
                Identifier id = Identifier.parse((String) entry);
                Map<String, Object> modifier = readJson(loader.getResource(
                        "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json"));
                lootModifiers.add(lookup(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "loot modifier type",
                        (String) modifier.get("type")).decode(modifier));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readJson(URL url) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return DimensionDataStorage.GSON.fromJson(reader, Map.class);
        }
    }

    /** New recipe objects for each server, since the mod rewrites them. */
    private static List<RecipeHolder<?>> recipes() {
        Optional<Ingredient> planks = Optional.of(ingredient("oak_planks"));
        return List.of(
                new RecipeHolder<>(Identifier.parse("crafting_table"), new ShapedRecipe(
                        new ShapedRecipePattern(2, 2, List.of(planks, planks, planks, planks), Optional.empty()),
                        new ItemStackTemplate(item("crafting_table"), 1))),
                new RecipeHolder<>(Identifier.parse("stick"), new ShapedRecipe(
                        new ShapedRecipePattern(1, 2, List.of(planks, planks), Optional.empty()),
                        new ItemStackTemplate(item("stick"), 4))),
                new RecipeHolder<>(Identifier.parse("oak_planks"), new ShapelessRecipe(
                        List.of(ingredient("oak_log")), new ItemStackTemplate(item("oak_planks"), 4))),
                cooking("iron_ingot", "raw_iron"),
                cooking("glass", "sand"),
                cooking("cooked_beef", "beef"));
    }

    private static RecipeHolder<?> cooking(String result, String input) {
        return new RecipeHolder<>(Identifier.parse(result),
                new AbstractCookingRecipe(ingredient(input), new ItemStackTemplate(item(result), 1)) {});
    }

    private static Ingredient ingredient(String item) {
        return Ingredient.of(Stream.of(item(item)));
    }

    private static Item item(String id) {
        return lookup(BuiltInRegistries.ITEM, "item", id);
    }

    private static <T> T lookup(Registry<T> registry, String kind, String id) {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) {
            throw new IllegalArgumentException("unknown " + kind + ": " + id);
        }
        return value;
    }

    /** Saves what is dirty. */
    public void stop() {
        // Saves only the overworld's dimension data, while the game's shutdown also saves chunks,
        // players and level settings.
        overworld().getDataStorage().saveAll();
    }

    /** Runs one command and answers what came of it, or one error line. */
    public String execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            return switch (words[0]) {
                case "break" -> breakBlock(words);
                case "kill" -> kill(words);
                case "smelt" -> smelt(words);
                case "trade" -> trade(words);
                case "recipes" -> String.join("\n", getRecipeManager().getRecipeBook());
                case "loot" -> loot(words);
                default -> throw new IllegalArgumentException("unknown command: " + words[0]);
            };
        } catch (RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    /** break <block> [silk] [creative]: the block's own item is the vanilla drop. */
    private String breakBlock(String[] words) {
        Block block = lookup(BuiltInRegistries.BLOCK, "block", words[1]);
        List<String> flags = List.of(words).subList(2, words.length);
        if (!List.of("silk", "creative").containsAll(flags)) {
            throw new IllegalArgumentException("expected: break <block> [silk] [creative]");
        }
        // The drop is always one of the block's own item, where the game rolls the block's loot
        // table.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(overworld(), 0.5, 64.5, 0.5,
                new ItemStack(item(BuiltInRegistries.BLOCK.getKey(block).toString()), 1))));
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(overworld(), new BlockPos(0, 64, 0), new BlockState(block), drops,
                player(flags.contains("creative")), pickaxe(flags.contains("silk"))));
        return describe(drops.stream().map(ItemEntity::getItem));
    }

    /** kill <entity> [<item> <count>]...: those are the vanilla drops. */
    private String kill(String[] words) {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, "entity", words[1]);
        LivingEntity entity = type == lookup(BuiltInRegistries.ENTITY_TYPE, "entity", "player")
                ? new Player(type, overworld(), false) : new LivingEntity(type, overworld());
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : stacks(words, 2)) {
            drops.add(new ItemEntity(overworld(), entity.getX(), entity.getY(), entity.getZ(), stack));
        }
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(entity, drops));
        return describe(drops.stream().map(ItemEntity::getItem));
    }

    /** smelt <item> <count>: a player takes those out of a furnace; answers the inventory. */
    private String smelt(String[] words) {
        Player player = player(false);
        for (ItemStack taken : stacks(words, 1)) {
            player.getInventory().add(taken.copy());
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, taken));
        }
        return describe(player.getInventory().getItems().stream().filter(stack -> !stack.isEmpty()));
    }

    /** trade <profession or wandering_trader> <cost item> <count> <result item> <count> [...]. */
    private String trade(String[] words) {
        AbstractVillager trader = words[1].equals("wandering_trader")
                ? new AbstractVillager(lookup(BuiltInRegistries.ENTITY_TYPE, "entity", words[1]), overworld())
                : new Villager(lookup(BuiltInRegistries.ENTITY_TYPE, "entity", "villager"), overworld(), new VillagerData(
                        new Holder<>(lookup(BuiltInRegistries.VILLAGER_PROFESSION, "profession", words[1]))));
        List<ItemStack> stacks = stacks(words, 2);
        if (stacks.isEmpty() || stacks.size() % 2 != 0) {
            throw new IllegalArgumentException("expected: trade <trader> <cost item> <count> <result item> <count> [...]");
        }
        for (int i = 0; i < stacks.size(); i += 2) {
            ItemStack cost = stacks.get(i);
            trader.getOffers().add(new MerchantOffer(new ItemCost(cost.getItem(), cost.getCount()), stacks.get(i + 1)));
        }
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(false), trader));
        return trader.getOffers().stream().map(MerchantOffer::toString).collect(Collectors.joining("; "));
    }

    /** loot <table> [silk] <item> <count> [<item> <count>]...: those items are what the table generated. */
    private String loot(String[] words) {
        boolean silkTouch = words.length > 2 && words[2].equals("silk");
        // The items are given by the command, while the game generates them from the named loot
        // table before the modifiers run.
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(stacks(words, silkTouch ? 3 : 2));
        LootContext context = new LootContext(Identifier.parse(words[1]), overworld(),
                silkTouch ? Map.of(LootContextParams.TOOL, pickaxe(true)) : Map.of());
        for (IGlobalLootModifier modifier : lootModifiers) {
            loot = modifier.apply(loot, context);
        }
        return describe(loot.stream());
    }

    private Player player(boolean creative) {
        return new Player(lookup(BuiltInRegistries.ENTITY_TYPE, "entity", "player"), overworld(), creative);
    }

    private static ItemStack pickaxe(boolean silkTouch) {
        ItemStack pickaxe = new ItemStack(item("iron_pickaxe"), 1);
        if (silkTouch) {
            pickaxe.enchant(new Holder<>(SILK_TOUCH), 1);
        }
        return pickaxe;
    }

    private static List<ItemStack> stacks(String[] words, int from) {
        if ((words.length - from) % 2 != 0) {
            throw new IllegalArgumentException("expected <item> <count> pairs");
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = from; i < words.length; i += 2) {
            stacks.add(new ItemStack(item(words[i]), Integer.parseInt(words[i + 1])));
        }
        return stacks;
    }

    private static String describe(Stream<ItemStack> stacks) {
        return stacks.map(ItemStack::toString).collect(Collectors.joining(", "));
    }
}
