/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.generator;

import java.util.List;
import java.util.Random;

import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** The server runs generateNoise, then generateCaves, for each new chunk; the should* hints steer vanilla features, which this stand-in does not have. */
public abstract class ChunkGenerator {
    public interface ChunkData {
        int getMinHeight();
        int getMaxHeight();
        void setBlock(int x, int y, int z, Material material);
        void setBlock(int x, int y, int z, BlockData blockData);
        Material getType(int x, int y, int z);
    }
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {}
    public void generateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {}
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return null; }
    /**
     * Returns an immutable empty list, so adding to it throws; Bukkit's default returns a new
     * mutable ArrayList.
     */
    public List<BlockPopulator> getDefaultPopulators(World world) { return List.of(); }
    /** The stand-in has no vanilla noise, so the fallback is sea level plus one. */
    public int getBaseHeight(WorldInfo worldInfo, Random random, int x, int z, HeightMap heightMap) { return 64; }
    public boolean shouldGenerateStructures(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }
    public boolean shouldGenerateMobs(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }
    public boolean shouldGenerateDecorations(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }
    public boolean shouldGenerateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }
}
