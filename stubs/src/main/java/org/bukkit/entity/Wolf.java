/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.UUID;

public class Wolf extends Animals implements Tameable {
    public enum Variant { PALE, SNOWY }
    private Variant variant = Variant.PALE; private AnimalTamer owner;
    public Wolf() { super(EntityType.WOLF, 8, 0.3); }
    public Variant getVariant() { return variant; }
    public void setVariant(Variant variant) { this.variant = variant; }
    @Override public boolean isTamed() { return owner != null; }
    public AnimalTamer getOwner() { return owner; }
    public void setOwner(AnimalTamer owner) { this.owner = owner; }
    public UUID getOwnerUniqueId() { return owner == null ? null : owner.getUniqueId(); }
    /**
     * This is ignored here; on the server it makes the wolf sit.
     */
    public void setSitting(boolean sitting) {}
}
