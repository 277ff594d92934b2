/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.persistence.PersistentDataContainer;

/** 16 columns square over the world's height. A chunk is loaded once its populators have run. */
public class Chunk {
    private static final BlockData[] DEFAULTS = new BlockData[Material.values().length];
    private final World world; private final int x, z;
    final BlockData[] blocks; final Biome[] biomes;
    private final PersistentDataContainer data = new PersistentDataContainer();
    boolean loaded;
    Chunk(World world, int x, int z) {
        this.world = world; this.x = x; this.z = z;
        blocks = new BlockData[(world.getMaxHeight() - world.getMinHeight()) << 8];
        biomes = new Biome[(world.getMaxHeight() - world.getMinHeight()) << 2];
    }
    /** Plain block data is shared per material; nothing hands these out without a clone. */
    static BlockData plain(Material material) {
        BlockData data = DEFAULTS[material.ordinal()];
        return data != null ? data : (DEFAULTS[material.ordinal()] = material.createBlockData());
    }
    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public boolean isLoaded() { return loaded; }
    /**
     * The generate flag is ignored: the chunk is always generated and loaded, and true is
     * returned, whereas Paper returns false without generating when the flag is false and the
     * chunk does not exist yet.
     */
    public boolean load(boolean generate) { world.chunk(x, z, true); return true; }
    public Block getBlock(int localX, int y, int localZ) { return world.getBlockAt(x * 16 + localX, y, z * 16 + localZ); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    int index(int localX, int y, int localZ) { return ((y - world.getMinHeight()) << 8) | (localZ << 4) | localX; }
    BlockData get(int localX, int y, int localZ) {
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return plain(Material.VOID_AIR);
        BlockData data = blocks[index(localX, y, localZ)];
        return data == null ? plain(Material.AIR) : data;
    }
    void set(int localX, int y, int localZ, BlockData data) {
        if (y >= world.getMinHeight() && y < world.getMaxHeight()) blocks[index(localX, y, localZ)] = data.getMaterial() == Material.AIR ? null : data;
    }

    /** The generator's view of this chunk; writes outside it are dropped. */
    final class Data implements ChunkGenerator.ChunkData {
        public int getMinHeight() { return world.getMinHeight(); }
        public int getMaxHeight() { return world.getMaxHeight(); }
        private boolean inside(int x, int z) { return x >= 0 && x < 16 && z >= 0 && z < 16; }
        public void setBlock(int x, int y, int z, Material material) { if (inside(x, z)) set(x, y, z, plain(material)); }
        public void setBlock(int x, int y, int z, BlockData blockData) { if (inside(x, z)) set(x, y, z, blockData.clone()); }
        public Material getType(int x, int y, int z) { return inside(x, z) ? get(x, y, z).getMaterial() : Material.VOID_AIR; }
    }
}
