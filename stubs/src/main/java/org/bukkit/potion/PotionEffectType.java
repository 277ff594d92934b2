/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration"), INVISIBILITY = new PotionEffectType("invisibility");
    private final String name;
    private PotionEffectType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
