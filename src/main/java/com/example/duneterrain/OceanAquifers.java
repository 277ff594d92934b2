/*
 * Post-processes a generated chunk's blocks by planet name: arrakis loses all water, giedi_prime
 * loses water and lava, and caladan and kaitain get open air filled with water up to
 * TemperateLandscape.SEA in columns whose landscape height lies below that level. Any other name
 * leaves the chunk unchanged, and planet must be non-null because equals is called on it.
 */
package com.example.duneterrain;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public final class OceanAquifers {
    public static void flood(WorldInfo world, int cx, int cz, ChunkGenerator.ChunkData data, String planet) {
        if (planet.equals("arrakis")) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Starting one above the world minimum leaves the bottom layer untouched, and
                    // the range is also clipped to the chunk data's own limits.
                    for (int y = Math.max(world.getMinHeight() + 1, data.getMinHeight()); y < data.getMaxHeight(); y++) {
                        if (data.getType(x, y, z) == Material.WATER) {
                            data.setBlock(x, y, z, Material.AIR);
                        }
                    }
                }
            }
            return;
        }
        if (planet.equals("giedi_prime")) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = Math.max(world.getMinHeight() + 1, data.getMinHeight()); y < data.getMaxHeight(); y++) {
                        if (data.getType(x, y, z) == Material.WATER || data.getType(x, y, z) == Material.LAVA) {
                            data.setBlock(x, y, z, Material.AIR);
                        }
                    }
                }
            }
            return;
        }
        if (!Set.of("caladan", "kaitain").contains(planet)) return;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Columns whose surface is at or above sea level are skipped, so caves under dry
                // land stay dry; the column's world position is cx * 16 + x.
                if (TemperateLandscape.height(world.getSeed(), cx * 16 + x, cz * 16 + z, planet) >= TemperateLandscape.SEA) continue;
                int minY = Math.max(world.getMinHeight() + 1, data.getMinHeight());
                // maxY is inclusive, so the sea-level layer itself is filled, but never past the
                // last valid data row.
                int maxY = Math.min(TemperateLandscape.SEA, data.getMaxHeight() - 1);
                for (int y = minY; y <= maxY; y++) {
                    Material current = data.getType(x, y, z);
                    if (current == Material.AIR || current == Material.CAVE_AIR || current == Material.VOID_AIR) {
                        data.setBlock(x, y, z, Material.WATER);
                    }
                }
            }
        }
    }
}
