/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

/**
 * Only these types exist here; Bukkit's enum lists every entity type in the game.
 */
public enum EntityType { PLAYER, RABBIT, ARMADILLO, CHICKEN, CAMEL, CAT, WOLF, SPIDER, WANDERING_TRADER, COW, DROWNED, PIGLIN, SKELETON, ITEM_DISPLAY, ITEM, ARROW, TRIDENT, EGG }
