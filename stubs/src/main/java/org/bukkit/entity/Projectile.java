/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public abstract class Projectile extends Entity {
    private ProjectileSource shooter;
    protected Projectile(EntityType type) { super(type); }
    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
}
