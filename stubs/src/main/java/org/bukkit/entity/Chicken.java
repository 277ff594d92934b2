/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Chicken extends Animals {
    public Chicken() { super(EntityType.CHICKEN, 4, 0.25); }
}
