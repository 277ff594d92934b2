/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display with no client to draw it; it keeps what it is told. */
public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { NONE, FIXED, GROUND }
    private ItemStack stack;
    public ItemDisplay() { super(EntityType.ITEM_DISPLAY); }
    public ItemStack getItemStack() { return stack == null ? null : stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack == null ? null : stack.clone(); }
    /** How it is drawn matters to no one here. */
    public void setItemDisplayTransform(ItemDisplayTransform transform) {}
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    /**
     * These three ignore their argument here; on Paper the display keeps and applies the durations
     * and view range.
     */
    public void setTeleportDuration(int ticks) {}
    public void setInterpolationDuration(int ticks) {}
    public void setViewRange(float range) {}
}
