/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class CrafterCraftEvent extends Event implements Cancellable {
    private final Block block; private final Recipe recipe; private final ItemStack result;
    public CrafterCraftEvent(Block block, Recipe recipe, ItemStack result) { this.block = block; this.recipe = recipe; this.result = result; }
    public Block getBlock() { return block; }
    public Recipe getRecipe() { return recipe; }
    /**
     * The result is read-only here; Bukkit's event also has setResult.
     */
    public ItemStack getResult() { return result; }
}
