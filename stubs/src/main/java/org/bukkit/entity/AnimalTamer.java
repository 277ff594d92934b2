/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer { UUID getUniqueId(); String getName(); }
