/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import org.bukkit.block.Biome;

/** BIOME knows the vanilla biomes and the biomes a datapack in the world container declares. */
public interface Registry<T extends Keyed> {
    Registry<Biome> BIOME = key -> { Biome vanilla = Biome.vanilla(key); return vanilla != null ? vanilla : Bukkit.getServer().datapackBiome(key); };
    T get(NamespacedKey key);
}
