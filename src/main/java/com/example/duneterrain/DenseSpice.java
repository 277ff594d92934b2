/*
 * Hashes the world seed and a grid cell into one anchor point per cell, and tests whether a column
 * lies in the round field around that anchor. Each result depends only on the arguments, so the
 * order in which chunks are generated never changes it. Callers that salt the seed differently get
 * independent layouts on the same grid.
 */
package com.example.duneterrain;

import org.bukkit.event.Listener;

/**
 * Dense spice fields, one round field per grid cell. Also holds the grid anchor and the seed
 * mixer that villages, fortresses and sietches share.
 */
final class DenseSpice implements Listener {
  /** Registered in onEnable; it has no handlers of its own. */
  DenseSpice(DuneTerrain plugin) {}

  /** SplitMix64 finalizer: spreads nearby inputs across all 64 bits. */
  static long mix(long value) {
    value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
    value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
    return value ^ (value >>> 31);
  }

  /**
   * Every point of a spacing-wide cell gets the same anchor, hashed from the seed and the cell and
   * kept 48 blocks inside each edge, so spacing must exceed 96 (callers clamp to 128 or more).
   * Anchors lie in cell start +48 to +spacing-49. A hamlet centre 15 past one keeps its ±16 probes
   * in +47 to +spacing-18, and the chunk holding any centre within 40 of the anchor has its own
   * centre (7 below to 8 above it) in the same cell, so exactly one chunk builds each structure.
   */
  static int[] anchor(long seed, int x, int z, int spacing) {
    // floorDiv puts negative coordinates in the cell to their west or north. With spacing 512, x =
    // -1 falls in cell -1, not cell 0.
    long cellX = Math.floorDiv(x, spacing), cellZ = Math.floorDiv(z, spacing);
    long hash = mix(seed ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL);
    // floorMod keeps the offset non-negative even when the hash is negative. With spacing 512 the
    // offset runs from 0 to 415. The z offset rehashes the hash, so x and z do not share one
    // value.
    return new int[]{(int) (cellX * spacing + 48 + Math.floorMod(hash, spacing - 96L)),
        (int) (cellZ * spacing + 48 + Math.floorMod(mix(hash), spacing - 96L))};
  }

  /**
   * The field is a disc around the cell's anchor with radius spacing / 16, capped at the 48-block
   * anchor margin so it never leaves its cell: 32 for the default 512, 8 for the minimum 128. It
   * reads only its arguments, so terrain and biome mark the same columns.
   */
  static boolean contains(long seed, int x, int z, int spacing) {
    int[] anchor = anchor(seed, x, z, spacing);
    // The differences are longs, so squaring them cannot overflow. With spacing 512 the radius is
    // 32, and a point 20 east and 24 south is inside, since 400 + 576 = 976 ≤ 1024.
    long dx = x - anchor[0], dz = z - anchor[1], radius = Math.min(48, spacing / 16);
    return dx * dx + dz * dz <= radius * radius;
  }
}
