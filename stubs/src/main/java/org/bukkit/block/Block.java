/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A position in a world; reading or writing it loads its chunk. No physics runs. */
public class Block {
    private final World world; private final int x, y, z;
    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Material getType() { return world.data(x, y, z, true).getMaterial(); }
    public BlockData getBlockData() { return world.data(x, y, z, true).clone(); }
    public void setType(Material type) { setType(type, true); }
    public void setType(Material type, boolean applyPhysics) { setBlockData(type.createBlockData(), applyPhysics); }
    public void setBlockData(BlockData data) { setBlockData(data, true); }
    /**
     * applyPhysics is ignored and neighbours never update in this stub, unlike the server, which
     * runs block physics when it is true.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { world.setData(x, y, z, data.clone(), true); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
    /** A snapshot: Chest and Crafter for those blocks, a plain state otherwise. */
    public BlockState getState() { getType(); return BlockState.of(this); }
    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }
}
