/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;

public class EntityDeathEvent extends EntityEvent {
    private final List<org.bukkit.inventory.ItemStack> drops;
    public EntityDeathEvent(LivingEntity entity, List<org.bukkit.inventory.ItemStack> drops) { super(entity); this.drops = drops; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public List<org.bukkit.inventory.ItemStack> getDrops() { return drops; }
}
