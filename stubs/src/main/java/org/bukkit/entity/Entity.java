/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** An entity with no AI or physics: it stays where it is put until moved or removed. */
public abstract class Entity {
    private final UUID uuid = UUID.randomUUID(); private final EntityType type;
    private Location location; private boolean valid; private Component customName;
    private final PersistentDataContainer data = new PersistentDataContainer(); private int fireTicks;
    protected Entity(EntityType type) { this.type = type; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public boolean isValid() { return valid; }
    /** Set by the world when the entity joins it. */
    public void setValid(boolean valid) { this.valid = valid; }
    public boolean isDead() { return !valid; }
    public void remove() { valid = false; if (location != null) getWorld().removeEntity(this); }
    public boolean isTicking() { return valid && getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public String getCustomName() { return customName == null ? null : plain(customName); }
    /**
     * Only the text of TextComponent nodes is joined, with no colour codes, unlike Paper's
     * getCustomName, which gives the legacy section-sign form.
     */
    private static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        for (Component child : component.children()) text.append(plain(child));
        return text.toString();
    }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    /** No plugin here sets metadata. */
    public boolean hasMetadata(String key) { return false; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    /** Entities neither tick nor move by themselves here. */
    public int getTicksLived() { return 0; }
    public Vector getVelocity() { return new Vector(0, 0, 0); }
    /**
     * These setters drop their value in this stub, unlike the server, where each flag is stored
     * and changes how the entity behaves.
     */
    public void setSilent(boolean silent) {}
    public void setInvulnerable(boolean invulnerable) {}
    public void setGravity(boolean gravity) {}
    public void setPersistent(boolean persistent) {}
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream().filter(e -> e != this && Math.abs(e.location.getX() - location.getX()) <= x
            && Math.abs(e.location.getY() - location.getY()) <= y && Math.abs(e.location.getZ() - location.getZ()) <= z).toList();
    }
}
