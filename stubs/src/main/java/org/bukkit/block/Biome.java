/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Vanilla biomes are constants; a datapack biome gets its instance from the server's registry. */
public final class Biome implements Keyed {
    private static final Map<NamespacedKey, Biome> VANILLA = new HashMap<>();
    public static final Biome DESERT = vanilla("desert"), PLAINS = vanilla("plains"), SUNFLOWER_PLAINS = vanilla("sunflower_plains"),
        SNOWY_PLAINS = vanilla("snowy_plains"), ICE_SPIKES = vanilla("ice_spikes"), FOREST = vanilla("forest"), FLOWER_FOREST = vanilla("flower_forest"),
        BIRCH_FOREST = vanilla("birch_forest"), OLD_GROWTH_BIRCH_FOREST = vanilla("old_growth_birch_forest"), DARK_FOREST = vanilla("dark_forest"),
        PALE_GARDEN = vanilla("pale_garden"), TAIGA = vanilla("taiga"), SNOWY_TAIGA = vanilla("snowy_taiga"),
        OLD_GROWTH_PINE_TAIGA = vanilla("old_growth_pine_taiga"), OLD_GROWTH_SPRUCE_TAIGA = vanilla("old_growth_spruce_taiga"),
        WINDSWEPT_HILLS = vanilla("windswept_hills"), WINDSWEPT_GRAVELLY_HILLS = vanilla("windswept_gravelly_hills"),
        WINDSWEPT_FOREST = vanilla("windswept_forest"), WINDSWEPT_SAVANNA = vanilla("windswept_savanna"), SAVANNA = vanilla("savanna"),
        SAVANNA_PLATEAU = vanilla("savanna_plateau"), JUNGLE = vanilla("jungle"), SPARSE_JUNGLE = vanilla("sparse_jungle"),
        BAMBOO_JUNGLE = vanilla("bamboo_jungle"), BADLANDS = vanilla("badlands"), ERODED_BADLANDS = vanilla("eroded_badlands"),
        WOODED_BADLANDS = vanilla("wooded_badlands"), MEADOW = vanilla("meadow"), CHERRY_GROVE = vanilla("cherry_grove"), GROVE = vanilla("grove"),
        SNOWY_SLOPES = vanilla("snowy_slopes"), FROZEN_PEAKS = vanilla("frozen_peaks"), JAGGED_PEAKS = vanilla("jagged_peaks"),
        STONY_PEAKS = vanilla("stony_peaks"), RIVER = vanilla("river"), FROZEN_RIVER = vanilla("frozen_river"), BEACH = vanilla("beach"),
        SNOWY_BEACH = vanilla("snowy_beach"), STONY_SHORE = vanilla("stony_shore"), WARM_OCEAN = vanilla("warm_ocean"),
        LUKEWARM_OCEAN = vanilla("lukewarm_ocean"), DEEP_LUKEWARM_OCEAN = vanilla("deep_lukewarm_ocean"), OCEAN = vanilla("ocean"),
        DEEP_OCEAN = vanilla("deep_ocean"), COLD_OCEAN = vanilla("cold_ocean"), DEEP_COLD_OCEAN = vanilla("deep_cold_ocean"),
        FROZEN_OCEAN = vanilla("frozen_ocean"), DEEP_FROZEN_OCEAN = vanilla("deep_frozen_ocean"), MUSHROOM_FIELDS = vanilla("mushroom_fields"),
        SWAMP = vanilla("swamp"), MANGROVE_SWAMP = vanilla("mangrove_swamp"), DRIPSTONE_CAVES = vanilla("dripstone_caves"),
        LUSH_CAVES = vanilla("lush_caves"), DEEP_DARK = vanilla("deep_dark"), BASALT_DELTAS = vanilla("basalt_deltas"),
        SOUL_SAND_VALLEY = vanilla("soul_sand_valley"), CRIMSON_FOREST = vanilla("crimson_forest"), WARPED_FOREST = vanilla("warped_forest");
    private final NamespacedKey key;
    public Biome(NamespacedKey key) { this.key = key; }
    private static Biome vanilla(String name) { Biome biome = new Biome(NamespacedKey.minecraft(name)); VANILLA.put(biome.key, biome); return biome; }
    /**
     * Gives null for any key but the constants above, vanilla biomes not listed here included; the
     * server serves every biome, datapack ones too, from its biome registry.
     */
    public static Biome vanilla(NamespacedKey key) { return VANILLA.get(key); }
    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return key.toString(); }
}
