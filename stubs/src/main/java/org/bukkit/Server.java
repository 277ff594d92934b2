/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.loot.LootTable;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: one folder holding bukkit.yml, plugins/ and the world folders. Whoever
 * drives it loads plugins, starts it, runs ticks, joins players and fires events; it has no
 * network, physics, AI or natural spawning.
 */
public class Server {
    private static final Logger LOG = console();
    private final File container; private final FileConfiguration bukkit;
    private final PluginManager pluginManager = new PluginManager(this); private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>(); private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<NamespacedKey, Optional<Biome>> datapackBiomes = new HashMap<>();

    public Server(File container) throws IOException {
        this.container = container; container.mkdirs();
        bukkit = FileConfiguration.load(new File(container, "bukkit.yml"));
        Bukkit.setServer(this);
    }
    private static Logger console() {
        Logger root = Logger.getLogger("StandIn"); root.setUseParentHandlers(false);
        Handler handler = new ConsoleHandler() { { setOutputStream(System.out); } };
        handler.setFormatter(new Formatter() {
            @Override public String format(LogRecord r) {
                String name = r.getLoggerName().startsWith("StandIn.") ? "[" + r.getLoggerName().substring(8) + "] " : "";
                String trace = r.getThrown() == null ? "" : System.lineSeparator() + r.getThrown();
                return "[" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + r.getLevel() + "]: " + name + formatMessage(r) + trace + System.lineSeparator();
            }
        });
        root.addHandler(handler);
        return root;
    }
    public Logger getLogger() { return LOG; }
    public Logger pluginLogger(String name) { return Logger.getLogger("StandIn." + name); }
    public File getWorldContainer() { return container; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    // The host's part
    /** Enables STARTUP plugins, creates the bukkit.yml worlds, enables the rest and fires ServerLoadEvent. */
    public void start() {
        pluginManager.enablePlugins("STARTUP");
        ConfigurationSection configured = bukkit.getConfigurationSection("worlds");
        if (configured != null) for (String name : configured.getKeys(false)) createWorld(new WorldCreator(name));
        pluginManager.enablePlugins("POSTWORLD");
        pluginManager.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        LOG.info("Done: " + pluginManager.getPlugins().length + " plugins, worlds " + worlds.keySet());
    }
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) { scheduler.tick(); worlds.values().forEach(World::tick); } }
    public Player join(String name, Location at) { return at.getWorld().addEntity(new Player(name), at); }
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        java.util.Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
        LOG.info("Stopped");
    }

    // Worlds
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    /**
     * Loads or creates the world folder; its seed is kept in level.yml. A generator or biome
     * provider not given is asked from the plugin bukkit.yml names for the world (Plugin:id).
     */
    public World createWorld(WorldCreator creator) {
        World loaded = worlds.get(creator.name());
        if (loaded != null) return loaded;
        File folder = new File(container, creator.name()), levelFile = new File(folder, "level.yml");
        try {
            FileConfiguration level = FileConfiguration.load(levelFile);
            long seed = level.get("seed") instanceof Number n ? n.longValue() : creator.seed() != null ? creator.seed() : new Random().nextLong();
            level.set("seed", seed); level.save(levelFile);
            var generator = creator.generator() != null ? creator.generator() : configured(creator.name(), "generator", Plugin::getDefaultWorldGenerator);
            var biomes = creator.biomeProvider() != null ? creator.biomeProvider() : configured(creator.name(), "biome-provider", Plugin::getDefaultBiomeProvider);
            World world = new World(this, creator.name(), seed, creator.environment(), generator, biomes);
            worlds.put(world.getName(), world);
            LOG.info("Preparing level \"" + world.getName() + "\"");
            // The start region: the 3x3 chunks around the spawn are loaded with the world.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) world.getChunkAt(x, z);
            return world;
        } catch (IOException error) { LOG.severe("Could not create world " + creator.name() + ": " + error); return null; }
    }
    private interface Ask<T> { T ask(Plugin plugin, String worldName, String id); }
    private <T> T configured(String world, String key, Ask<T> ask) {
        String spec = bukkit.getString("worlds." + world + "." + key);
        if (spec == null) return null;
        String[] parts = spec.split(":", 2);
        Plugin plugin = pluginManager.getPlugin(parts[0]);
        if (plugin == null || !plugin.isEnabled()) { LOG.severe("Could not set " + key + " for world '" + world + "': plugin '" + parts[0] + "' is not enabled"); return null; }
        return ask.ask(plugin, world, parts.length > 1 ? parts[1] : null);
    }
    public Entity getEntity(UUID id) {
        return worlds.values().stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    // Datapacks: <world>/datapacks/<pack>/data/<namespace>/<kind>/<path>.json
    private File datapackFile(NamespacedKey key, String kind) {
        for (File world : Objects.requireNonNullElse(container.listFiles(File::isDirectory), new File[0]))
            for (File pack : Objects.requireNonNullElse(new File(world, "datapacks").listFiles(File::isDirectory), new File[0])) {
                File file = new File(pack, "data/" + key.getNamespace() + "/" + kind + "/" + key.getKey() + ".json");
                if (file.isFile()) return file;
            }
        return null;
    }
    public Biome datapackBiome(NamespacedKey key) { return datapackBiomes.computeIfAbsent(key, k -> Optional.ofNullable(datapackFile(k, "worldgen/biome")).map(f -> new Biome(k))).orElse(null); }
    /**
     * Only keys with a JSON file under some world's datapacks folder give a table, so vanilla loot
     * tables are null here, unlike on the server.
     */
    public LootTable getLootTable(NamespacedKey key) { return datapackFile(key, "loot_table") == null ? null : new LootTable(key); }

    // Recipes
    public boolean addRecipe(Recipe recipe) { return recipes.putIfAbsent(((Keyed) recipe).getKey(), recipe) == null; }
    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    /** The shapeless recipe whose ingredients are exactly the grid's item types, or null. */
    public Recipe getCraftingRecipe(ItemStack[] matrix) {
        List<Material> grid = Arrays.stream(matrix).filter(Objects::nonNull).map(ItemStack::getType).sorted().toList();
        // Only shapeless recipes are matched, by comparing sorted material lists; the server's
        // lookup also matches shaped recipes and takes a world as well as the grid.
        return recipes.values().stream().filter(r -> r instanceof ShapelessRecipe s && s.getIngredients().stream().sorted().toList().equals(grid)).findFirst().orElse(null);
    }
}
