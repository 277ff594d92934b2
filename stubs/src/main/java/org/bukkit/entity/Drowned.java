/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Drowned extends Mob {
    public Drowned() { super(EntityType.DROWNED, 20, 0.23); }
}
