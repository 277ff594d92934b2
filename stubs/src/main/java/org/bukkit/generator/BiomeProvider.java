/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.generator;

import java.util.List;

import org.bukkit.block.Biome;

public abstract class BiomeProvider {
    public abstract Biome getBiome(WorldInfo worldInfo, int x, int y, int z);
    public abstract List<Biome> getBiomes(WorldInfo worldInfo);
}
