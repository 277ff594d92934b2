/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A snapshot of a block; update writes it back, with the tile data (names, persistent data, inventories) kept per position. */
public class BlockState {
    protected final Block block; private final Material type; protected final World.Tile tile;
    protected BlockState(Block block) { this.block = block; this.type = type(block); this.tile = block.getWorld().tileCopy(block); }
    private static Material type(Block block) { return block.getWorld().data(block.getX(), block.getY(), block.getZ(), false).getMaterial(); }
    /** Reads the block without loading its chunk, so a populator may take it. */
    public static BlockState of(Block block) {
        return switch (type(block)) { case CHEST -> new Chest(block); case CRAFTER -> new Crafter(block); default -> new BlockState(block); };
    }
    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public boolean update(boolean force, boolean applyPhysics) {
        // A forced update writes the material's default states here, not the snapshot's own block
        // data as the server does, and applyPhysics is ignored.
        if (type(block) != type) { if (!force) return false; block.getWorld().setData(block.getX(), block.getY(), block.getZ(), type.createBlockData(), false); }
        block.getWorld().setTile(block, tile);
        return true;
    }
}
