/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of the view: the top inventory first, then the player's. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    public InventoryClickEvent(InventoryView view, int rawSlot) { super(view); this.rawSlot = rawSlot; }
    /**
     * Negative raw slots count as the top inventory here; Bukkit returns null for clicks outside
     * the window.
     */
    public Inventory getClickedInventory() { return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory(); }
    public int getSlot() { return rawSlot < view.getTopInventory().getSize() ? rawSlot : rawSlot - view.getTopInventory().getSize(); }
    public ItemStack getCurrentItem() { return getClickedInventory().getItem(getSlot()); }
}
