/*
 * Chooses dig sites for sietches on one rock formation. It scans a bounded lattice around the
 * formation's centre and keeps points deep inside the plateau that lie far from each other. Each
 * site carries a cache id taken from the shape seed and its position, so the same formation always
 * yields the same sites and ids.
 */
package com.example.duneterrain;

import java.util.ArrayList;
import java.util.List;

/** Picks where the small sietches under highland formations are dug. */
final class HighlandSietches {
  record Site(int x, int z, long cacheId) {}

  /**
   * Gives up to max(minimumPerRegion, frequencyMultiplier) sites, none when both are 0 or less.
   * Candidates lie on a 2-block lattice within radius * 2 of the centre, swept row by row in a
   * direction the shape seed picks, so the scan is bounded and repeats for the same shape. A site
   * needs depth 0.5 or more, inside the plateau band that starts at 0.46, and must be 24 blocks
   * from every earlier site so rooms reaching about ±10 never meet. The first fits are kept; a
   * small plateau may hold fewer than asked. The cache id hashes the seed and the site position.
   */
  static List<Site> sites(RockPlateaus.Shape shape, int frequencyMultiplier, int minimumPerRegion) {
    int count = Math.max(0, Math.max(minimumPerRegion, frequencyMultiplier));
    // Bits 0 and 1 of the shape seed flip the sweep direction on x and z. A radius of 45 gives a
    // reach of 90, so each axis has 91 candidate values.
    long reach = (long) Math.ceil(shape.radius() * 2.0), signX = (shape.seed() & 1) == 0 ? 1 : -1, signZ = (shape.seed() & 2) == 0 ? 1 : -1;
    List<Site> sites = new ArrayList<>();
    for (long i = -reach; i <= reach && sites.size() < count; i += 2) for (long j = -reach; j <= reach && sites.size() < count; j += 2) {
      int x = (int) (shape.centerX() + i * signX), z = (int) (shape.centerZ() + j * signZ);
      if (shape.depth(x, z) < 0.5) continue;
      boolean apart = true;
      // Distances are compared squared in longs, so no square root is needed and nothing
      // overflows. Sites 20 and 15 blocks apart give 400 + 225 = 625 ≥ 576, so they count as
      // apart.
      for (Site site : sites) apart &= (long) (site.x() - x) * (site.x() - x) + (long) (site.z() - z) * (site.z() - z) >= 24 * 24;
      if (apart) sites.add(new Site(x, z, DenseSpice.mix(shape.seed() ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL)));
    }
    return sites;
  }
}
