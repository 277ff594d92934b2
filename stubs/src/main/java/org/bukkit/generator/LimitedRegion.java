/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.generator;

import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A populator's view: its chunk and a one-chunk buffer around it, all with terrain generated. */
public class LimitedRegion {
    private final World world; private final int minX, minZ;
    /**
     * Unlike Paper, where LimitedRegion is an interface the server supplies, this stub is built
     * directly; chunkX 2 gives minX 16, so x spans 16 to 63.
     */
    public LimitedRegion(World world, int chunkX, int chunkZ) { this.world = world; this.minX = chunkX * 16 - 16; this.minZ = chunkZ * 16 - 16; }
    public boolean isInRegion(int x, int y, int z) { return x >= minX && x < minX + 48 && z >= minZ && z < minZ + 48 && y >= world.getMinHeight() && y < world.getMaxHeight(); }
    private void check(int x, int y, int z) { if (!isInRegion(x, y, z)) throw new IllegalArgumentException("Outside the region: " + x + "," + y + "," + z); }
    public Material getType(int x, int y, int z) { check(x, y, z); return world.data(x, y, z, false).getMaterial(); }
    public BlockData getBlockData(int x, int y, int z) { check(x, y, z); return world.data(x, y, z, false).clone(); }
    public void setType(int x, int y, int z, Material material) { setBlockData(x, y, z, material.createBlockData()); }
    public void setBlockData(int x, int y, int z, BlockData data) { check(x, y, z); world.setData(x, y, z, data.clone(), false); }
    public BlockState getBlockState(int x, int y, int z) { check(x, y, z); return BlockState.of(world.getBlockAt(x, y, z)); }
    public int getHighestBlockYAt(int x, int z) { check(x, world.getMinHeight(), z); return world.highest(x, z, HeightMap.MOTION_BLOCKING, false); }
}
