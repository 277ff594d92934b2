/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

/**
 * Only the two hands; Bukkit's enum also has the armour slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
