/*
 * Slowly weathers exposed grass and dirt into each planet world's surface block on a repeating
 * scheduler task. tick walks the loaded chunks of worlds named in PLANETS, tests random top blocks
 * with source, exposed and hydrated, and passes the ones that qualify to weather, which replaces
 * the block and hands old and new data to log for CoreProtect when that plugin is enabled. The
 * round counter is the only state kept between runs.
 */
package com.example.duneterrain;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Snowable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.plugin.Plugin;

public final class PlanetSoil {
    private static final Set<String> PLANETS = Set.of("arrakis", "giedi_prime",
            "sigma_draconis_iv");
    /**
     * Holds each plugin that already has a task, so a repeated start for the same plugin instance
     * schedules nothing more; the weak map lets a discarded plugin object be collected.
     */
    private static final Set<Plugin> STARTED = Collections.newSetFromMap(new WeakHashMap<>());
    private final Plugin owner;
    private int round;

    private PlanetSoil(Plugin owner) { this.owner = owner; }

    public static void start(Plugin plugin) {
        if (!STARTED.add(plugin)) return;
        PlanetSoil soil = new PlanetSoil(plugin);
        // First run after 100 ticks, then every 20 ticks on the main server thread.
        Bukkit.getScheduler().runTaskTimer(plugin, soil::tick, 100L, 20L);
        plugin.getLogger().info("Planet soil weathering active; loaded chunks only, "
                + "roofs and nearby water preserved");
    }

    static boolean source(Material material) {
        return material == Material.GRASS_BLOCK || material == Material.DIRT;
    }

    static boolean exposed(Block block) {
        return block.getWorld().getHighestBlockYAt(block.getX(), block.getZ(),
                HeightMap.WORLD_SURFACE) == block.getY();
    }

    static boolean hydrated(Block block) {
        World world = block.getWorld();
        for (int x = block.getX() - 4; x <= block.getX() + 4; x++) {
            for (int z = block.getZ() - 4; z <= block.getZ() + 4; z++) {
                // A neighbouring column in an unloaded chunk counts as water, so blocks near such
                // chunks are left as they are rather than judged without the full 9 by 9 area.
                if (!world.isChunkLoaded(x >> 4, z >> 4)) return true;
                // Checks the block's own layer and the one above it, stopping below the world's
                // height limit.
                for (int y = block.getY(); y <= block.getY() + 1 && y < world.getMaxHeight(); y++) {
                    Block nearby = world.getBlockAt(x, y, z);
                    if (nearby.getType() == Material.WATER || nearby.getBlockData()
                            instanceof Waterlogged wet && wet.isWaterlogged()) return true;
                }
            }
        }
        return false;
    }

    static Material target(String planet) {
        return switch (planet) {
            case "arrakis" -> Material.SAND;
            case "giedi_prime" -> Material.COARSE_DIRT;
            case "sigma_draconis_iv" -> Material.GRASS_BLOCK;
            default -> null;
        };
    }

    private void tick() {
        // round advances once per run; indexing by currentRound * 8 + draw walks the chunk array
        // in windows of 8, e.g. with 20 chunks round 3 uses 24..31 mod 20, that is 4..11. floorMod
        // keeps the index in range even after the counter overflows to a negative value.
        int currentRound = round++;
        for (World world : Bukkit.getWorlds()) {
            if (!PLANETS.contains(world.getName())) continue;
            Chunk[] chunks = world.getLoadedChunks();
            if (chunks.length == 0) continue;
            for (int draw = 0; draw < Math.min(8, chunks.length); draw++) {
                Chunk chunk = chunks[Math.floorMod(currentRound * 8 + draw,
                        chunks.length)];
                for (int attempt = 0; attempt < 2; attempt++) {
                    int x = (chunk.getX() << 4) + ThreadLocalRandom.current().nextInt(16);
                    int z = (chunk.getZ() << 4) + ThreadLocalRandom.current().nextInt(16);
                    int top = world.getHighestBlockYAt(x, z, HeightMap.WORLD_SURFACE);
                    // Skips empty columns, where top falls below the minimum, and tops on the
                    // highest layer, so a layer above the top always exists for snow.
                    if (top < world.getMinHeight() || top >= world.getMaxHeight() - 1) continue;
                    Block block = world.getBlockAt(x, top, z);
                    if (!source(block.getType()) || !exposed(block) || hydrated(block)) continue;
                    weather(block);
                }
            }
        }
    }

    private void weather(Block block) {
        Material desired = target(block.getWorld().getName());
        if (desired == null) return;
        BlockData oldData = block.getBlockData();
        BlockData newData = desired.createBlockData();
        if (block.getWorld().getName().equals("sigma_draconis_iv")) {
            // On sigma_draconis_iv the change happens only when the space above is air, because
            // that space receives a snow layer and the grass is marked snowy to match.
            if (!block.getRelative(0, 1, 0).getType().isAir()) return;
            ((Snowable) newData).setSnowy(true);
            Block above = block.getRelative(0, 1, 0);
            BlockData oldAbove = above.getBlockData();
            // The snow goes in without physics; the soil below is then set with physics applied.
            above.setType(Material.SNOW, false);
            log(above, oldAbove, above.getBlockData());
        }
        block.setBlockData(newData, true);
        log(block, oldData, newData);
    }

    private void log(Block block, BlockData oldData, BlockData newData) {
        Plugin coreProtect = Bukkit.getPluginManager().getPlugin("CoreProtect");
        if (coreProtect == null || !coreProtect.isEnabled()) return;
        try {
            // The API is reached by reflection, so no CoreProtect classes are needed at compile
            // time; each change is recorded as a removal of the old block, then a placement of the
            // new one, under the name #DuneClimate.
            Object api = coreProtect.getClass().getMethod("getAPI").invoke(coreProtect);
            api.getClass().getMethod("logRemoval", String.class, Location.class,
                    Material.class, BlockData.class).invoke(api, "#DuneClimate",
                    block.getLocation(), oldData.getMaterial(), oldData);
            api.getClass().getMethod("logPlacement", String.class, Location.class,
                    Material.class, BlockData.class).invoke(api, "#DuneClimate",
                    block.getLocation(), newData.getMaterial(), newData);
        } catch (ReflectiveOperationException error) {
            // Any reflective failure, including an exception thrown inside the API call, becomes a
            // warning naming only the exception class, and the block change stays in place.
            owner.getLogger().warning("Soil weathering CoreProtect logging unavailable: "
                    + error.getClass().getSimpleName());
        }
    }
}
