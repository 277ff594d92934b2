/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Egg extends Projectile {
    private ItemStack item;
    public Egg() { super(EntityType.EGG); }
    /**
     * Null until set here, while the server reports an egg item by default.
     */
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
}
