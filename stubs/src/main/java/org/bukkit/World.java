/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A world held in memory. A chunk's terrain comes from the generator (noise, caves, biomes);
 * loading it first generates its neighbours' terrain, then runs the populators over a region
 * of all nine and fires ChunkLoadEvent. Block access through Block or the world loads the chunk.
 */
public class World implements WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END }
    /** The data a block entity keeps: name, persistent data, inventory, loot table. */
    public static final class Tile {
        public final PersistentDataContainer data = new PersistentDataContainer();
        public String name; public LootTable lootTable; public long seed; private Inventory inventory;
        public Inventory inventory(int size) { return inventory != null ? inventory : (inventory = new Inventory(null, size, "")); }
        public Tile copy() {
            Tile copy = new Tile(); copy.data.putAll(data); copy.name = name; copy.lootTable = lootTable; copy.seed = seed;
            if (inventory != null) copy.inventory(inventory.getSize()).setContents(inventory.getContents());
            return copy;
        }
    }
    /**
     * The UID is new each time the world object is built, unlike the server, which keeps it in the
     * world folder's uid.dat across restarts.
     */
    private final Server server; private final String name; private final UUID uid = UUID.randomUUID(); private final long seed;
    private final Environment environment; private final ChunkGenerator generator; private final BiomeProvider biomes;
    private final List<BlockPopulator> populators;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<List<Integer>, Tile> tiles = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private long time; private Location spawn;

    public World(Server server, String name, long seed, Environment environment, ChunkGenerator generator, BiomeProvider biomes) {
        this.server = server; this.name = name; this.seed = seed; this.environment = environment; this.generator = generator;
        this.biomes = biomes != null || generator == null ? biomes : generator.getDefaultBiomeProvider(this);
        this.populators = generator == null ? List.of() : generator.getDefaultPopulators(this);
        // Spawn starts at 0, 64, 0 whatever the terrain; the server picks its spawn by searching
        // the generated world or asking the generator for a fixed spawn location.
        spawn = new Location(this, 0, 64, 0);
    }
    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public long getSeed() { return seed; }
    /**
     * Fixed at -64 and 320 for every environment; on the server the nether and the end span 0 to
     * 256.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    public ChunkGenerator getGenerator() { return generator; }
    public BiomeProvider getBiomeProvider() { return biomes; }

    // Chunks
    private static long key(int x, int z) { return (long) x << 32 | (z & 0xffffffffL); }
    /** The chunk with its terrain generated, and loaded (populated) when asked. */
    public Chunk chunk(int x, int z, boolean load) {
        Chunk chunk = chunks.get(key(x, z));
        if (chunk == null) { chunks.put(key(x, z), chunk = new Chunk(this, x, z)); terrain(chunk); }
        if (load && !chunk.loaded) {
            chunk.loaded = true;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) chunk(x + dx, z + dz, false);
            LimitedRegion region = new LimitedRegion(this, x, z);
            for (BlockPopulator populator : populators) populator.populate(this, random(x, z), x, z, region);
            server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, true));
        }
        return chunk;
    }
    private Random random(int x, int z) { return new Random(seed * 341873128712L + x * 132897987541L + z); }
    private void terrain(Chunk chunk) {
        ChunkGenerator.ChunkData data = chunk.new Data();
        if (generator != null) {
            generator.generateNoise(this, random(chunk.getX(), chunk.getZ()), chunk.getX(), chunk.getZ(), data);
            generator.generateCaves(this, random(chunk.getX(), chunk.getZ()), chunk.getX(), chunk.getZ(), data);
        }
        // Biomes are kept per 4x4x4 cell, sampled at the cell's lowest corner.
        for (int i = 0; i < chunk.biomes.length; i++) {
            int x = chunk.getX() * 16 + (i & 3) * 4, z = chunk.getZ() * 16 + (i >> 2 & 3) * 4, y = getMinHeight() + (i >> 4) * 4;
            chunk.biomes[i] = biomes == null ? Biome.PLAINS : biomes.getBiome(this, x, y, z);
        }
    }
    public Chunk getChunkAt(int x, int z) { return chunk(x, z, true); }
    public boolean isChunkLoaded(int x, int z) { Chunk chunk = chunks.get(key(x, z)); return chunk != null && chunk.loaded; }
    public Chunk[] getLoadedChunks() { return chunks.values().stream().filter(Chunk::isLoaded).toArray(Chunk[]::new); }
    public Biome getBiome(int x, int y, int z) {
        int cell = (Math.max(0, Math.min(getMaxHeight() - getMinHeight() - 1, y - getMinHeight())) >> 2 << 4) | ((z & 15) >> 2 << 2) | ((x & 15) >> 2);
        return chunk(x >> 4, z >> 4, true).biomes[cell];
    }

    // Blocks
    /** The block data at a position; load false only generates terrain (a populator's region). */
    public BlockData data(int x, int y, int z, boolean load) { return chunk(x >> 4, z >> 4, load).get(x & 15, y, z & 15); }
    public void setData(int x, int y, int z, BlockData data, boolean load) {
        chunk(x >> 4, z >> 4, load).set(x & 15, y, z & 15, data);
        if (!keepsTile(data.getMaterial())) tiles.remove(List.of(x, y, z));
    }
    /**
     * Only chests and crafters keep tile data here; on the server barrels, furnaces, smokers and
     * blast furnaces are block entities with inventories too, so their data is lost here when
     * setData runs.
     */
    private static boolean keepsTile(Material material) { return material == Material.CHEST || material == Material.CRAFTER; }
    /** The block's live tile data. */
    public Tile tile(Block block) { return tiles.computeIfAbsent(List.of(block.getX(), block.getY(), block.getZ()), k -> new Tile()); }
    /** A copy of the block's tile data, empty when it has none; nothing is stored. */
    public Tile tileCopy(Block block) { Tile tile = tiles.get(List.of(block.getX(), block.getY(), block.getZ())); return tile == null ? new Tile() : tile.copy(); }
    /** Kept only while the block is one that holds tile data. */
    public void setTile(Block block, Tile tile) {
        if (keepsTile(data(block.getX(), block.getY(), block.getZ(), false).getMaterial())) tiles.put(List.of(block.getX(), block.getY(), block.getZ()), tile);
    }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public int getHighestBlockYAt(int x, int z) { return getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING); }
    public int getHighestBlockYAt(int x, int z, HeightMap map) { return highest(x, z, map, true); }
    public int highest(int x, int z, HeightMap map, boolean load) {
        Chunk chunk = chunk(x >> 4, z >> 4, load);
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) if (map.counts(chunk.get(x & 15, y, z & 15).getMaterial())) return y;
        return getMinHeight() - 1;
    }

    // Entities
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) { return spawn(at, type, CreatureSpawnEvent.SpawnReason.CUSTOM, setup); }
    /** Runs setup, fires CreatureSpawnEvent for mobs (a cancelled one never joins), then adds the entity. */
    public <T extends Entity> T spawn(Location at, Class<T> type, CreatureSpawnEvent.SpawnReason reason, Consumer<? super T> setup) {
        T entity;
        try { entity = type.getConstructor().newInstance(); } catch (ReflectiveOperationException e) { throw new IllegalArgumentException("Cannot spawn " + type, e); }
        entity.teleport(at);
        if (setup != null) setup.accept(entity);
        if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return entity;
        }
        return addEntity(entity, at);
    }
    public <T extends Entity> T addEntity(T entity, Location at) {
        chunk(at.getBlockX() >> 4, at.getBlockZ() >> 4, true);
        entity.teleport(at); entity.setValid(true); entities.put(entity.getUniqueId(), entity);
        server.getPluginManager().callEvent(new EntityAddToWorldEvent(entity, this));
        return entity;
    }
    public void removeEntity(Entity entity) { entities.remove(entity.getUniqueId()); }
    /**
     * Drops exactly at the given location; the server's dropItemNaturally shifts the spot by a
     * small random offset.
     */
    public Item dropItemNaturally(Location at, ItemStack item) { return spawn(at, Item.class, drop -> drop.setItemStack(item)); }
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public List<LivingEntity> getLivingEntities() { return getEntitiesByClass(LivingEntity.class).stream().toList(); }
    public List<Player> getPlayers() { return getEntitiesByClass(Player.class).stream().toList(); }
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) { return entities.values().stream().filter(type::isInstance).map(type::cast).toList(); }

    // Effects the stand-in has no players' clients for
    public void playSound(Location at, Sound sound, float volume, float pitch) {}
    /**
     * These do nothing here; on the server the sound or particles are sent to players near the
     * location.
     */
    public void playSound(Location at, String sound, SoundCategory category, float volume, float pitch) {}
    public void spawnParticle(Particle particle, Location at, int count) {}
    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz) {}

    // Rules, time and spawn
    public <T> boolean setGameRule(GameRule<T> rule, T value) { rules.put(rule, value); return true; }
    /**
     * Any rule that was never set reads as Boolean.TRUE, whatever its type; the server returns
     * each rule's own default value.
     */
    @SuppressWarnings("unchecked") public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, Boolean.TRUE); }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }
    public Location getSpawnLocation() { return spawn.clone(); }
    public boolean setSpawnLocation(Location spawn) { this.spawn = spawn.clone(); return true; }
    /** One server tick: the daylight cycle moves time on while its rule allows. */
    void tick() { if (Boolean.TRUE.equals(getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE))) setTime(time + 1); }
}
