/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {
    public PrepareItemCraftEvent(InventoryView view) { super(view); }
    @Override public CraftingInventory getInventory() { return (CraftingInventory) view.getTopInventory(); }
    public Recipe getRecipe() { return getInventory().getRecipe(); }
}
