/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockCookEvent extends Event implements Cancellable {
    private final Block block; private final ItemStack source; private ItemStack result;
    public BlockCookEvent(Block block, ItemStack source, ItemStack result) { this.block = block; this.source = source; this.result = result; }
    public Block getBlock() { return block; }
    public ItemStack getSource() { return source; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
