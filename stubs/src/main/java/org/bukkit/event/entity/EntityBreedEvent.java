/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity mother, father, breeder;
    /**
     * bredWith is dropped here; Bukkit's event keeps it for getBredWith.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith) {
        super(child); this.mother = mother; this.father = father; this.breeder = breeder;
    }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public LivingEntity getMother() { return mother; }
    public LivingEntity getFather() { return father; }
    public LivingEntity getBreeder() { return breeder; }
}
