/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    public static final Enchantment PROTECTION = new Enchantment("protection"), UNBREAKING = new Enchantment("unbreaking");
    private final NamespacedKey key;
    private Enchantment(String name) { key = NamespacedKey.minecraft(name); }
    @Override public NamespacedKey getKey() { return key; }
}
