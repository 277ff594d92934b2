/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block.data;

public interface Waterlogged {
    default boolean isWaterlogged() { return Boolean.parseBoolean(((BlockData) this).state("waterlogged")); }
    default void setWaterlogged(boolean waterlogged) { ((BlockData) this).state("waterlogged", waterlogged); }
}
