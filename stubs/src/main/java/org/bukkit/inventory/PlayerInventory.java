/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** 36 storage slots (hotbar 0-8, slot 0 held), four armour slots, then the off hand at 40. */
public class PlayerInventory extends Inventory {
    public PlayerInventory(Player player) { super(null, 41, "Inventory"); }
    @Override protected int storageSize() { return 36; }
    /**
     * HAND is always slot 0 here; Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItem(EquipmentSlot slot) { return getItem(slot == EquipmentSlot.HAND ? 0 : 40); }
    public void setItem(EquipmentSlot slot, ItemStack item) { setItem(slot == EquipmentSlot.HAND ? 0 : 40, item); }
}
