/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Cat extends Animals {
    public Cat() { super(EntityType.CAT, 10, 0.3); }
}
