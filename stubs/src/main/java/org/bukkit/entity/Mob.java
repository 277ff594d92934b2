/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    protected Mob(EntityType type, double maxHealth, double speed) { super(type, maxHealth, speed); }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
