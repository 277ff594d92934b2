/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public abstract class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private double health; private Player killer; private boolean invisible;
    protected LivingEntity(EntityType type, double maxHealth, double speed) {
        super(type);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(Attribute.MAX_HEALTH, maxHealth));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(Attribute.MOVEMENT_SPEED, speed));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(Attribute.ATTACK_DAMAGE, 2));
        attributes.put(Attribute.SCALE, new AttributeInstance(Attribute.SCALE, 1));
        health = maxHealth;
    }
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }
    /** Like the server, refuses health below 0 or above the current maximum. */
    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) throw new IllegalArgumentException("Health must be between 0 and the maximum, was " + health);
        this.health = health;
    }
    @Override public boolean isDead() { return super.isDead() || health <= 0; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public boolean addPotionEffect(PotionEffect effect) { return addPotionEffect(effect, true); }
    /**
     * The force flag is ignored, any effect of the same type is replaced, and the result is always
     * true; nothing ticks here, so effects stay until removed instead of running out.
     */
    public boolean addPotionEffect(PotionEffect effect, boolean force) { effects.put(effect.getType(), effect); return true; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    /** Nothing despawns here. */
    public void setRemoveWhenFarAway(boolean remove) {}
}
