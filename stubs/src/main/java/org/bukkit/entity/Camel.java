/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Camel extends Animals {
    public Camel() { super(EntityType.CAMEL, 32, 0.09); }
}
