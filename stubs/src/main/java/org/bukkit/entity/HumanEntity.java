/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public abstract class HumanEntity extends LivingEntity {
    protected HumanEntity(EntityType type, double maxHealth, double speed) { super(type, maxHealth, speed); }
}
