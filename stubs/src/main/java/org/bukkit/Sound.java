/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

public enum Sound { ENTITY_GENERIC_EXPLODE, ITEM_BRUSH_BRUSHING_GENERIC }
