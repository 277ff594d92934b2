/*
 * Limits which saplings, fungi and crops may be placed or grow in five named worlds, and leaves
 * every other world unrestricted. The three handlers cancel block placement, crop growth and tree
 * growth whenever allowed rejects the world name and material name.
 */
package com.example.duneterrain;

import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.StructureGrowEvent;

public final class NativePlants implements Listener {
  /**
   * Lists the tree-type plants native to each world; a world missing from this map has no rules.
   */
  private static final Map<String, Set<String>> PLANTS = Map.of(
    "arrakis", Set.of("OAK_SAPLING"),
    "caladan", Set.of("OAK_SAPLING", "BIRCH_SAPLING", "MANGROVE_PROPAGULE", "AZALEA", "FLOWERING_AZALEA",
      "JUNGLE_SAPLING", "SPRUCE_SAPLING", "CHERRY_SAPLING", "BAMBOO", "BAMBOO_SAPLING"),
    "kaitain", Set.of("OAK_SAPLING", "BIRCH_SAPLING", "DARK_OAK_SAPLING", "SPRUCE_SAPLING",
      "CHERRY_SAPLING", "ACACIA_SAPLING"),
    "giedi_prime", Set.of("PALE_OAK_SAPLING", "CRIMSON_FUNGUS", "WARPED_FUNGUS"),
    "sigma_draconis_iv", Set.of("SPRUCE_SAPLING"));
  /**
   * Crops banned on arrakis and giedi_prime.
   */
  private static final Set<String> CROPS = Set.of("WHEAT", "CARROTS", "POTATOES", "BEETROOTS", "TORCHFLOWER_CROP", "PITCHER_CROP",
    "MELON", "MELON_STEM", "ATTACHED_MELON_STEM", "PUMPKIN", "PUMPKIN_STEM", "ATTACHED_PUMPKIN_STEM", "COCOA", "SWEET_BERRY_BUSH",
    "CAVE_VINES", "CAVE_VINES_PLANT", "SUGAR_CANE", "NETHER_WART", "BROWN_MUSHROOM", "RED_MUSHROOM", "KELP", "KELP_PLANT");

  /**
   * Checks in order: melons only on caladan, pumpkins only on kaitain, no listed crops on arrakis
   * or giedi_prime, and any sapling or listed tree-type plant only if it is in that world's set.
   * For example, BIRCH_SAPLING on arrakis fails the last check, while WHEAT on caladan passes.
   */
  public static boolean allowed(String world, String material) {
    if (!PLANTS.containsKey(world)) return true;
    // contains matches both MELON_STEM and ATTACHED_MELON_STEM.
    if ((material.equals("MELON") || material.contains("MELON_STEM")) && !world.equals("caladan")) return false;
    if ((material.equals("PUMPKIN") || material.contains("PUMPKIN_STEM")) && !world.equals("kaitain")) return false;
    if ((world.equals("arrakis") || world.equals("giedi_prime")) && CROPS.contains(material)) return false;
    return !(material.endsWith("_SAPLING") || Set.of("MANGROVE_PROPAGULE", "AZALEA", "FLOWERING_AZALEA", "BAMBOO",
      "CRIMSON_FUNGUS", "WARPED_FUNGUS").contains(material)) || PLANTS.get(world).contains(material);
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void place(BlockPlaceEvent event) {
    if (allowed(event.getBlock().getWorld().getName(), event.getBlock().getType().name())) return;
    event.setCancelled(true);
    // Tells the player why the placement was undone.
    event.getPlayer().sendMessage("That plant is not native to this world.");
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void crop(BlockGrowEvent event) {
    if (!allowed(event.getBlock().getWorld().getName(), event.getNewState().getType().name())) event.setCancelled(true);
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void grow(StructureGrowEvent event) {
    Location at = event.getLocation();
    // Checks the type of the block at the growth location, which is the sapling or fungus that is
    // growing.
    if (!allowed(at.getWorld().getName(), at.getBlock().getType().name())) event.setCancelled(true);
  }
}
