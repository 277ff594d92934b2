/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Spider extends Mob {
    public Spider() { super(EntityType.SPIDER, 16, 0.3); }
}
