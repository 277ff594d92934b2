/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

/**
 * Empty here; Bukkit's InventoryHolder declares getInventory.
 */
public interface InventoryHolder {}
