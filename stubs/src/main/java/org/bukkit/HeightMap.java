/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

/** WORLD_SURFACE: highest non-air block; MOTION_BLOCKING: highest solid or liquid; OCEAN_FLOOR(_WG): highest solid. */
public enum HeightMap { WORLD_SURFACE, MOTION_BLOCKING, OCEAN_FLOOR, OCEAN_FLOOR_WG;
    boolean counts(Material m) {
        return switch (this) { case WORLD_SURFACE -> !m.isAir(); case MOTION_BLOCKING -> m.isSolid() || m == Material.WATER || m == Material.LAVA; default -> m.isSolid(); };
    }
}
