/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name; private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator; private BiomeProvider biomeProvider; private Long seed;
    public WorldCreator(String name) { this.name = name; }
    public String name() { return name; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public World.Environment environment() { return environment; }
    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }
    public ChunkGenerator generator() { return generator; }
    public WorldCreator biomeProvider(BiomeProvider provider) { this.biomeProvider = provider; return this; }
    public BiomeProvider biomeProvider() { return biomeProvider; }
    public WorldCreator seed(long seed) { this.seed = seed; return this; }
    /**
     * An unset seed reads as null in this stub, unlike Bukkit's WorldCreator, which picks a random
     * long seed when constructed.
     */
    public Long seed() { return seed; }
}
