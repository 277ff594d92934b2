/*
 * Turns tagged chickens in the "arrakis" world into chukka substitutes. prepare marks a chicken
 * with a byte flag and a yellow name, and the event handlers use that flag to do three things:
 * swap laid eggs for a built "chukka_egg" item, tag chicks bred from two chukkas, and replace
 * chicken meat drops with chukka meat. A failed items.build call cancels the egg drop, or for meat
 * just strips the vanilla chicken drops. Breeding and kills by players are reported through
 * FaunaProof, and the handlers only run after start registers them.
 */
package com.example.duneterrain;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/** Bukkit seam for chicken substitutes. */
final class ChukkaMobs implements Listener {
  static final NamespacedKey KIND = new NamespacedKey("dunerealms", "chukka");
  private static final NamespacedKey EI = new NamespacedKey("executableitems", "ei-id");
  private final Plugin plugin; private final ArrakisEcology.Items items;

  ChukkaMobs(Plugin plugin, ArrakisEcology.Items items) { this.plugin = plugin; this.items = items; }
  /**
   * Only a Chicken whose flag is stored with the BYTE type counts; the flag's value is not
   * checked.
   */
  static boolean isChukka(Entity e) { return e instanceof Chicken && e.getPersistentDataContainer().has(KIND, PersistentDataType.BYTE); }
  /**
   * The world name is compared ignoring case, so "Arrakis" also matches.
   */
  static boolean arrakis(Entity e) { return e.getWorld().getName().equalsIgnoreCase("arrakis"); }
  /**
   * Calling this again only rewrites the flag, and a custom name already present is kept.
   */
  static void prepare(Chicken c) { c.getPersistentDataContainer().set(KIND, PersistentDataType.BYTE, (byte) 1); if (c.customName() == null) c.customName(Component.text("Chukka", NamedTextColor.YELLOW)); }

  /**
   * Returns the string under executableitems:ei-id, or null when the stack is null, has no meta or
   * lacks that entry.
   */
  static String itemId(ItemStack stack) {
    return stack != null && stack.hasItemMeta() ? stack.getItemMeta().getPersistentDataContainer().get(EI, PersistentDataType.STRING) : null;
  }

  void start() { Bukkit.getPluginManager().registerEvents(this, plugin); }
  /**
   * Block coordinates shift right by 4 to give chunk coordinates, e.g. x 35 gives chunk 2. The
   * spawn is skipped silently when the chunk is not loaded, and prepare runs as the spawn
   * callback, so the chicken is flagged before it joins the world.
   */
  void spawn(Location at) { if (at.getWorld() != null && at.getWorld().isChunkLoaded(at.getBlockX() >> 4, at.getBlockZ() >> 4)) at.getWorld().spawn(at, Chicken.class, ChukkaMobs::prepare); }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void laid(EntityDropItemEvent e) {
    if (!arrakis(e.getEntity()) || !isChukka(e.getEntity()) || e.getItemDrop().getItemStack().getType() != Material.EGG) return;
    // The new egg is tagged with the dropped item entity's UUID before it replaces the stack. If
    // the definition cannot be built, cancelling the drop means no vanilla egg appears either.
    try { ItemStack egg = items.build("chukka_egg"); FaunaProof.markDrop(egg, e.getItemDrop().getUniqueId()); e.getItemDrop().setItemStack(egg); }
    catch (ReflectiveOperationException failure) { e.setCancelled(true); plugin.getLogger().warning("Chukka egg definition unavailable"); }
  }

  /**
   * Runs even for cancelled events and stops thrown "jerboa_egg" items from hatching chicks.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void hatch(PlayerEggThrowEvent e) { if (arrakis(e.getEgg()) && "jerboa_egg".equals(itemId(e.getEgg().getItem()))) e.setHatching(false); }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void breed(EntityBreedEvent e) {
    // The child is flagged only when both parents are chukkas.
    if (!arrakis(e.getEntity()) || !isChukka(e.getMother()) || !isChukka(e.getFather()) || !(e.getEntity() instanceof Chicken child)) return;
    prepare(child);
    if (e.getBreeder() instanceof Player player) FaunaProof.record(player, "chukka", "breed", child);
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void death(EntityDeathEvent e) {
    if (!arrakis(e.getEntity()) || !isChukka(e.getEntity())) return;
    // The killer is null for non-player deaths, and record then returns without reporting.
    FaunaProof.record(e.getEntity().getKiller(), "chukka", "kill", e.getEntity());
    try {
      // A burning chukka drops cooked meat instead of raw.
      ItemStack meat = items.build(e.getEntity().getFireTicks() > 0 ? "chukka_cooked_meat" : "chukka_raw_meat");
      // Raw and cooked chicken amounts are summed, e.g. 1 raw plus 1 cooked gives 2 of the single
      // chosen meat.
      List<ItemStack> drops = e.getDrops(); int amount = drops.stream().filter(d -> d.getType() == Material.CHICKEN || d.getType() == Material.COOKED_CHICKEN).mapToInt(ItemStack::getAmount).sum();
      // With no chicken drops the amount is 0 and no chukka meat is added.
      drops.removeIf(d -> d.getType() == Material.CHICKEN || d.getType() == Material.COOKED_CHICKEN); if (amount > 0) { meat.setAmount(amount); drops.add(meat); }
    } catch (ReflectiveOperationException failure) { e.getDrops().removeIf(d -> d.getType() == Material.CHICKEN || d.getType() == Material.COOKED_CHICKEN); plugin.getLogger().warning("Chukka meat definition unavailable"); }
  }
}
