/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataContainer;

public class Chest extends BlockState {
    Chest(Block block) { super(block); }
    public PersistentDataContainer getPersistentDataContainer() { return tile.data; }
    public String getCustomName() { return tile.name; }
    public void setCustomName(String name) { tile.name = name; }
    public Inventory getSnapshotInventory() { return tile.inventory(27); }
    public LootTable getLootTable() { return tile.lootTable; }
    public void setLootTable(LootTable table) { tile.lootTable = table; }
    public long getSeed() { return tile.seed; }
    public void setSeed(long seed) { tile.seed = seed; }
}
