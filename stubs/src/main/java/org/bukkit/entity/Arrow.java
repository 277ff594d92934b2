/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Arrow extends Projectile {
    public Arrow() { super(EntityType.ARROW); }
}
