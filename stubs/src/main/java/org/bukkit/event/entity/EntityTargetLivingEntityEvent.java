/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTargetLivingEntityEvent extends EntityEvent implements Cancellable {
    /**
     * The target is final here; Bukkit's event lets handlers change it with setTarget.
     */
    private final LivingEntity target;
    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) { super(entity); this.target = target; }
    public LivingEntity getTarget() { return target; }
}
