/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Skeleton extends Mob {
    public Skeleton() { super(EntityType.SKELETON, 20, 0.25); }
}
