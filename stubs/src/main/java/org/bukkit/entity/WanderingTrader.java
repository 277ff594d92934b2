/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class WanderingTrader extends Mob {
    public WanderingTrader() { super(EntityType.WANDERING_TRADER, 20, 0.5); }
}
