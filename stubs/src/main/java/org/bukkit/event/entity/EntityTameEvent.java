/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.entity;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTameEvent extends EntityEvent implements Cancellable {
    private final AnimalTamer owner;
    public EntityTameEvent(LivingEntity entity, AnimalTamer owner) { super(entity); this.owner = owner; }
    public AnimalTamer getOwner() { return owner; }
}
