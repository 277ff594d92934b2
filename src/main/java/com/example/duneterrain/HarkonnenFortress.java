/*
 * Builds at most one walled blackstone fortress per grid cell of the arrakis world while chunks
 * are populated. Each chunk maps its own centre to the cell's anchor, and only the chunk holding
 * that anchor goes on. That chunk then checks that the whole footprint is writable, has headroom
 * and is level enough. It rewrites a 25 by 25 block of columns one block at a time, and cuts the
 * gate and door last so they overwrite the walls.
 */
package com.example.duneterrain;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.event.Listener;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;

/** Compact Harkonnen fortress generated with the chunk itself: a walled court around a keep. */
final class HarkonnenFortress extends BlockPopulator implements Listener {
  /**
   * Held only so populate can read the fortress settings from the plugin config.
   */
  private final DuneTerrain plugin;
  HarkonnenFortress(DuneTerrain plugin) { this.plugin = plugin; }

  @Override
  public void populate(WorldInfo world, Random random, int cx, int cz, LimitedRegion region) {
    // Runs only in arrakis; fortresses are on unless config turns them off.
    if (!world.getName().equalsIgnoreCase("arrakis") || !plugin.getConfig().getBoolean("harkonnen-fortress.enabled", true)) return;
    // The spacing is never below 256 blocks and defaults to 1024.
    int spacing = Math.max(256, plugin.getConfig().getInt("harkonnen-fortress.spacing", 1024));
    // The anchor, sampled at the centre of this chunk, is the fortress centre; the salt is "HARKONN".
    int[] anchor = DenseSpice.anchor(world.getSeed() ^ 0x4841524b4f4e4eL, cx * 16 + 8, cz * 16 + 8, spacing);
    // The 48-block anchor margin means the fortress, which reaches 12 blocks from its centre,
    // stays inside its cell.
    int x = anchor[0], z = anchor[1];

    // Only the chunk that holds the centre builds, so each fortress is placed once.
    if (Math.floorDiv(x, 16) != cx || Math.floorDiv(z, 16) != cz) return;
    // Every probe on the 6-block grid at ±12, the footprint's corners included, must lie in the
    // writable region, or nothing is built.
    for (int dx=-12; dx<=12; dx+=6) for (int dz=-12; dz<=12; dz+=6) if (!region.isInRegion(x+dx, world.getMinHeight()+1, z+dz)) return;
    // The surface height at the centre is the floor level y. Every later height in this method is
    // measured from it.
    int y = region.getHighestBlockYAt(x,z);

    // Needs headroom for the keep's parapet at y+11 and clearing to y+12.
    if (y + 13 >= world.getMaxHeight()) return;
    // Gives up on uneven ground (any probe more than 6 blocks off) or on dense spice.
    for (int dx=-12; dx<=12; dx+=6) for (int dz=-12; dz<=12; dz+=6)
      if (Math.abs(region.getHighestBlockYAt(x+dx,z+dz)-y) > 6 || region.getType(x+dx, region.getHighestBlockYAt(x+dx,z+dz), z+dz) == Material.ORANGE_TERRACOTTA) return;
    // The 25×25 ground is filled with blackstone to y and cleared to y+12 or the taller terrain;
    // the court inside the walls is polished blackstone. Ring is the distance from the centre
    // along the farther axis. The curtain wall is ring 10, six high with merlons on every other
    // block at y+7. The 9×9 keep is ring 4 or less: hollow walls to y+9 with iron-bar slits at y+6
    // mid-side, a roof at y+10 and merlons at y+11.
    for (int dx=-12; dx<=12; dx++) for (int dz=-12; dz<=12; dz++) {
      // ground is this column's own surface height. Ring 12 is the outer edge, ring 10 the curtain
      // wall and ring 4 the keep wall. For example, dx = 3, dz = -7 gives ring 7, which is in the
      // court.
      int ground = region.getHighestBlockYAt(x+dx,z+dz), ring = Math.max(Math.abs(dx), Math.abs(dz));
      // The parity of dx + dz alternates along every row and column, so merlons and gaps alternate
      // along each wall and round the corners.
      boolean merlon = Math.floorMod(dx+dz, 2) == 0;
      // Fills from the lower of ground and y up to y, so dips are backfilled. A column already
      // above y only has its block at y replaced.
      for (int h=Math.min(ground,y); h<=y; h++) region.setType(x+dx,h,z+dz,Material.BLACKSTONE);
      // Rings 10 to 12 keep the plain blackstone that was just placed at y.
      if (ring < 10) region.setType(x+dx,y,z+dz,Material.POLISHED_BLACKSTONE);
      // Runs up to y + 12, or to the column's own ground if that is higher, so no terrain is left
      // standing inside the footprint. Every block in this range becomes either wall or air.
      for (int h=y+1; h<=Math.max(ground,y+12); h++) {
        // up is the height above the floor, from 1 upward.
        int up = h - y;
        // Curtain wall: ring 10 up to up 6, or up 7 where there is a merlon. Keep: a roof at up 10
        // across rings 0 to 4, ring-4 walls below it, and ring-4 merlons at up 11. For example, dx
        // = 4, dz = 0 at up 6 is keep wall.
        boolean wall = ring == 10 && up <= (merlon ? 7 : 6) || ring <= 4 && (up == 10 || ring == 4 && (up < 10 || up == 11 && merlon));
        // Only wall blocks on ring 4 at up 6 that lie on an axis become iron bars, which gives
        // exactly four slits: (4,0), (-4,0), (0,4) and (0,-4).
        region.setType(x+dx,h,z+dz, wall && ring == 4 && up == 6 && (dx == 0 || dz == 0) ? Material.IRON_BARS : wall ? Material.POLISHED_BLACKSTONE_BRICKS : Material.AIR);
      }
    }
    // The gate is a 3-wide, 3-high gap in the north wall under a raised portcullis of iron bars.
    // The keep's two-high door faces it, and a lantern lights the keep.
    for (int dx=-1; dx<=1; dx++) for (int h=1; h<=4; h++) region.setType(x+dx,y+h,z-10,h==4?Material.IRON_BARS:Material.AIR);
    // z - 4 is the keep's north wall on the gate's axis, so the door opens at up 1 and 2 facing
    // the gate. The lantern stands on the keep floor at the centre.
    region.setType(x,y+1,z-4,Material.AIR); region.setType(x,y+2,z-4,Material.AIR); region.setType(x,y+1,z,Material.LANTERN);
  }
}
