/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;

/** A crafting grid of nine slots; the server matches its recipe whenever the grid changes. */
public class CraftingInventory extends Inventory {
    private ItemStack result; private Recipe recipe;
    public CraftingInventory() { super(null, 9, "Crafting"); }
    public ItemStack[] getMatrix() { return getContents(); }
    /** Sets the grid, matches a recipe and fires PrepareItemCraftEvent on the view. */
    public void setMatrix(ItemStack[] matrix, InventoryView view) {
        setContents(matrix);
        recipe = Bukkit.getServer().getCraftingRecipe(Arrays.copyOf(matrix, 9));
        result = recipe == null ? null : recipe.getResult();
        Bukkit.getPluginManager().callEvent(new org.bukkit.event.inventory.PrepareItemCraftEvent(view));
    }
    public Recipe getRecipe() { return recipe; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
