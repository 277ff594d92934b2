/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Slots of stacks; an empty or zero-amount stack leaves its slot empty. */
public class Inventory {
    protected final ItemStack[] slots;
    public Inventory(InventoryHolder holder, int size, String title) { slots = new ItemStack[size]; }
    public int getSize() { return slots.length; }
    /** The slots addItem fills. */
    protected int storageSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getAmount() <= 0 || item.getType().isAir() ? null : item; }
    public ItemStack[] getContents() { return slots.clone(); }
    /**
     * Entries past the inventory size are ignored here, where Bukkit throws
     * IllegalArgumentException.
     */
    public void setContents(ItemStack[] items) { for (int i = 0; i < slots.length; i++) setItem(i, i < items.length && items[i] != null ? items[i].clone() : null); }
    public void clear() { Arrays.fill(slots, null); }
    /** Tops up similar stacks, then fills empty slots; what did not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null item fails here with a NullPointerException; Bukkit rejects it with
            // IllegalArgumentException.
            int left = items[i].getAmount(), max = items[i].getMaxStackSize();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                int moved = Math.min(left, max - slots[slot].getAmount());
                if (moved > 0) { slots[slot].setAmount(slots[slot].getAmount() + moved); left -= moved; }
            }
            for (int slot = 0; slot < storageSize() && left > 0; slot++) if (slots[slot] == null) {
                ItemStack placed = items[i].clone(); placed.setAmount(Math.min(left, max)); slots[slot] = placed; left -= placed.getAmount();
            }
            if (left > 0) { ItemStack rest = items[i].clone(); rest.setAmount(left); leftovers.put(i, rest); }
        }
        return leftovers;
    }
    public boolean containsAtLeast(ItemStack item, int amount) {
        return Arrays.stream(slots).filter(s -> s != null && s.isSimilar(item)).mapToInt(ItemStack::getAmount).sum() >= amount;
    }
}
