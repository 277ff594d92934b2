/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, SUFFOCATION, FALL }
    private final DamageCause cause;
    /**
     * The damage is dropped; Bukkit's event exposes it through getDamage and setDamage.
     */
    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { super(entity); this.cause = cause; }
    public DamageCause getCause() { return cause; }
}
