/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Armadillo extends Animals {
    public enum State { IDLE, ROLLING, SCARED, UNROLLING }
    private State state = State.IDLE;
    public Armadillo() { super(EntityType.ARMADILLO, 12, 0.14); }
    /**
     * Always IDLE in this stub, while a server armadillo rolls up when scared.
     */
    public State getState() { return state; }
}
