/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.UUID;

/** Age 0 or more is adult; an adult may breed while its age is exactly 0. */
public abstract class Animals extends Mob {
    private int age, loveModeTicks;
    protected Animals(EntityType type, double maxHealth, double speed) { super(type, maxHealth, speed); }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isAdult() { return age >= 0; }
    public void setBaby() { if (isAdult()) age = -24000; }
    public boolean canBreed() { return age == 0; }
    public int getLoveModeTicks() { return loveModeTicks; }
    public void setLoveModeTicks(int ticks) { loveModeTicks = ticks; }
    /**
     * The cause is dropped in this stub, while the server records it.
     */
    public void setBreedCause(UUID cause) {}
}
