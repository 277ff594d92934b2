/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Crafter extends BlockState {
    Crafter(Block block) { super(block); }
    /** The crafter's live grid of nine slots. */
    public Inventory getInventory() { return block.getWorld().tile(block).inventory(9); }
}
