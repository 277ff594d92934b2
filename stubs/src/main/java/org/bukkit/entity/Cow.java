/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Cow extends Animals {
    public Cow() { super(EntityType.COW, 10, 0.2); }
}
