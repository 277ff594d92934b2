/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package io.papermc.paper.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;

public class EntityMoveEvent extends EntityEvent implements Cancellable {
    private final Location from, to;
    public EntityMoveEvent(LivingEntity entity, Location from, Location to) { super(entity); this.from = from; this.to = to; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public Location getFrom() { return from; }
    /**
     * In this stub, to and from cannot be changed. Paper's event also has setFrom and setTo.
     */
    public Location getTo() { return to; }
    public boolean hasChangedBlock() { return from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ(); }
}
