/*
 * Builds a rectangular water basin in a generation region: a stone brick floor at floorY, a cut
 * sandstone rim wall holding water up to depth layers, a slab cap on the wall, and six-block
 * sandstone posts under the corners and wall midpoints. The footprint is (2·halfX+1) by
 * (2·halfZ+1), so halfX 2 and halfZ 3 give 5 by 7 with 3 by 5 water; set drops any block outside
 * the region.
 */
package com.example.duneterrain;

import org.bukkit.Material;
import org.bukkit.generator.LimitedRegion;

final class SietchReservoirs {
    static void build(LimitedRegion region, int centerX, int floorY, int centerZ,
                      int halfX, int halfZ, int depth) {
        for (int dx = -halfX; dx <= halfX; dx++) {
            for (int dz = -halfZ; dz <= halfZ; dz++) {
                set(region, centerX + dx, floorY, centerZ + dz, Material.STONE_BRICKS);
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                for (int dy = 1; dy <= depth; dy++) {
                    set(region, centerX + dx, floorY + dy, centerZ + dz,
                            wall ? Material.CUT_SANDSTONE : Material.WATER);
                }
                if (wall) {
                    set(region, centerX + dx, floorY + depth + 1, centerZ + dz,
                            Material.SMOOTH_SANDSTONE_SLAB);
                }
                boolean supportedCorner = Math.abs(dx) == halfX
                        && (dz == 0 || Math.abs(dz) == halfZ);
                if (supportedCorner || (dx == 0 && Math.abs(dz) == halfZ)) {
                    for (int down = 1; down <= 6; down++) {
                        set(region, centerX + dx, floorY - down, centerZ + dz,
                                Material.SANDSTONE);
                    }
                }
            }
        }
    }

    private static void set(LimitedRegion region, int x, int y, int z, Material material) {
        if (region.isInRegion(x, y, z)) region.setType(x, y, z, material);
    }
}
