/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryEvent implements Cancellable {
    private final Recipe recipe;
    public CraftItemEvent(Recipe recipe, InventoryView view) { super(view); this.recipe = recipe; }
    @Override public CraftingInventory getInventory() { return (CraftingInventory) view.getTopInventory(); }
    public Recipe getRecipe() { return recipe; }
}
