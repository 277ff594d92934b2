/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped stack lying in the world. */
public class Item extends Entity {
    private ItemStack stack;
    public Item() { super(EntityType.ITEM); }
    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack stack) { this.stack = stack; }
}
