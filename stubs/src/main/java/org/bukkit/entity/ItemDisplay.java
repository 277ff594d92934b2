/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

/** A display with no client to draw it; it keeps what it is told. */
public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { NONE, FIXED, GROUND }
    private ItemStack stack; private ItemDisplayTransform transform = ItemDisplayTransform.NONE; private Transformation transformation;
    private int teleportDuration, interpolationDuration; private float viewRange = 1;
    public ItemDisplay() { super(EntityType.ITEM_DISPLAY); }
    public ItemStack getItemStack() { return stack == null ? null : stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack == null ? null : stack.clone(); }
    public ItemDisplayTransform getItemDisplayTransform() { return transform; }
    public void setItemDisplayTransform(ItemDisplayTransform transform) { this.transform = transform; }
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public void setViewRange(float range) { viewRange = range; }
}
