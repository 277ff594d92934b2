/*
 * Builds a small fixed hamlet during chunk population in the "arrakis" world when the config
 * allows it. DenseSpice.anchor picks one point per spacing cell, and only the chunk holding that
 * point, offset by 15, builds. It first checks that the nearby area is inside the limited region
 * and fairly level. It then levels a 31 by 31 pad and places four 7 by 7 huts, each with a bed, a
 * work block and a chest filled from a loot table or fixed items.
 */
package com.example.duneterrain;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.data.type.Bed;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

/** Tiny authored hamlet generated with the chunk itself; no structure assets. */
final class DesertVillages extends BlockPopulator {
  private final DuneTerrain plugin;
  DesertVillages(DuneTerrain plugin) { this.plugin = plugin; }

  @Override
  public void populate(WorldInfo world, Random random, int cx, int cz, LimitedRegion region) {
    if (!world.getName().equalsIgnoreCase("arrakis") || !plugin.getConfig().getBoolean("desert-villages.enabled", true)) return;
    // Spacing is at least 192 blocks even if configured lower.
    int spacing = Math.max(192, plugin.getConfig().getInt("desert-villages.spacing", 768));
    // XORing the seed with a fixed constant makes these anchors differ from those for the bare
    // seed.
    int[] anchor = DenseSpice.anchor(world.getSeed() ^ 0x56494c4c414745L, cx * 16 + 8, cz * 16 + 8, spacing);
    int x = anchor[0] + 15, z = anchor[1] + 15;

    // Only the chunk containing the centre builds, so each village is placed once, e.g. x 40 gives
    // floorDiv 2, so only chunk 2 builds.
    if (Math.floorDiv(x, 16) != cx || Math.floorDiv(z, 16) != cz) return;
    // Samples a 5 by 5 grid at 8-block steps over plus or minus 16; any sample outside the region
    // stops generation.
    for (int dx=-16; dx<=16; dx+=8) for (int dz=-16; dz<=16; dz+=8) if (!region.isInRegion(x+dx, world.getMinHeight()+1, z+dz)) return;
    int y = region.getHighestBlockYAt(x,z);

    // Hut roofs sit at y+5 and clearing reaches y+6, so that headroom must exist.
    if (y + 7 >= world.getMaxHeight()) return;
    // Stops if any sample's surface is more than 8 blocks off the centre height or is orange
    // terracotta.
    for (int dx=-16; dx<=16; dx+=8) for (int dz=-16; dz<=16; dz+=8)
      if (Math.abs(region.getHighestBlockYAt(x+dx,z+dz)-y) > 8 || region.getType(x+dx, region.getHighestBlockYAt(x+dx,z+dz), z+dz) == Material.ORANGE_TERRACOTTA) return;
    // Each column is filled with sandstone up to y and cleared to at least y+6, then topped with
    // sand, except a cut-sandstone cross 5 blocks wide through the centre.
    for (int dx=-15; dx<=15; dx++) for (int dz=-15; dz<=15; dz++) {
      int ground = region.getHighestBlockYAt(x+dx,z+dz);
      for (int h=Math.min(ground,y); h<=y; h++) region.setType(x+dx,h,z+dz,Material.SANDSTONE);
      for (int h=y+1; h<=Math.max(ground,y+6); h++) region.setType(x+dx,h,z+dz,Material.AIR);
      region.setType(x+dx,y,z+dz,Math.abs(dx)>2 && Math.abs(dz)>2 ? Material.SAND : Material.CUT_SANDSTONE);
    }
    // Offsets -12 and 6 give four corner huts spanning -12 to -6 and 6 to 12, inside the plus or
    // minus 15 pad.
    for (int ox : new int[]{-12, 6}) for (int oz : new int[]{-12, 6}) {
      for (int dx=0;dx<7;dx++) for (int dz=0;dz<7;dz++) for (int dy=1; dy<=5; dy++) {
        boolean wall = dx==0||dz==0||dx==6||dz==6;
        region.setType(x+ox+dx,y+dy,z+oz+dz,dy==5?Material.SMOOTH_SANDSTONE:(wall?Material.SANDSTONE:Material.AIR));
      }
      // Opens a two-high doorway in the middle of the lowest-z wall, with a glass pane beside it.
      region.setType(x+ox+3,y+1,z+oz,Material.AIR); region.setType(x+ox+3,y+2,z+oz,Material.AIR); region.setType(x+ox+1,y+2,z+oz,Material.GLASS_PANE);
      region.setType(x+ox+3,y+4,z+oz+3,Material.LANTERN);
      Bed foot = (Bed) Material.RED_BED.createBlockData();
      foot.setFacing(BlockFace.SOUTH); foot.setPart(Bed.Part.FOOT);
      Bed head = (Bed) foot.clone();
      // The foot faces south (+z), so the head goes one block further in z.
      head.setPart(Bed.Part.HEAD); region.setBlockData(x+ox+2,y+1,z+oz+3,foot); region.setBlockData(x+ox+2,y+1,z+oz+4,head);
      // The work block depends on the hut's quadrant.
      region.setType(x+ox+1,y+1,z+oz+4,ox<0 ? (oz<0?Material.BARREL:Material.FLETCHING_TABLE) : (oz<0?Material.BLAST_FURNACE:Material.CARTOGRAPHY_TABLE));
      int bx = x + ox + 4, bz = z + oz + 4; region.setType(bx,y+1,bz,Material.CHEST);
      if (region.getBlockState(bx,y+1,bz) instanceof Chest chest) {
        LootTable table = Bukkit.getLootTable(new NamespacedKey("dunerealms", "chests/desert-village"));

        // The chest seed is derived from the world seed and chest position, so it is repeatable
        // for a world.
        if (table != null) { chest.setLootTable(table); chest.setSeed(DenseSpice.mix(world.getSeed() ^ bx * 31L ^ bz)); }
        else chest.getSnapshotInventory().addItem(new ItemStack(Material.BREAD,4), new ItemStack(Material.DRIED_KELP,6), new ItemStack(Material.RAW_IRON,3));
        // Forces the snapshot, including any added items, back to the block without physics
        // updates.
        chest.update(true,false);
      }
    }
  }
}
