/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block.data;

public interface Snowable {
    default boolean isSnowy() { return Boolean.parseBoolean(((BlockData) this).state("snowy")); }
    default void setSnowy(boolean snowy) { ((BlockData) this).state("snowy", snowy); }
}
