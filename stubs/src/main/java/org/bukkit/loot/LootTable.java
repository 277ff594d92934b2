/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.loot;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A datapack loot table found by key; the stand-in does not roll it. */
public class LootTable implements Keyed {
    private final NamespacedKey key;
    public LootTable(NamespacedKey key) { this.key = key; }
    @Override public NamespacedKey getKey() { return key; }
}
