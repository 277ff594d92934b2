/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.generator;

import java.util.UUID;

import org.bukkit.World;

public interface WorldInfo {
    String getName();
    UUID getUID();
    World.Environment getEnvironment();
    long getSeed();
    int getMinHeight();
    int getMaxHeight();
}
