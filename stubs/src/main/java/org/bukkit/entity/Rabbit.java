/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

public class Rabbit extends Animals {
    /**
     * Only three of Bukkit's rabbit types exist here.
     */
    public enum Type { BROWN, WHITE, GOLD }
    private Type rabbitType = Type.BROWN;
    public Rabbit() { super(EntityType.RABBIT, 3, 0.3); }
    public Type getRabbitType() { return rabbitType; }
    public void setRabbitType(Type type) { rabbitType = type; }
}
