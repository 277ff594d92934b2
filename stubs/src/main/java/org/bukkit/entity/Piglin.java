/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Piglin extends Mob {
    public Piglin() { super(EntityType.PIGLIN, 16, 0.35); }
}
