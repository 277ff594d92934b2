/*
 * Hides living entities and shows an item-display model in their place. track spawns or reuses one
 * non-persistent ItemDisplay per entity UUID and keeps the entity invisible. It also updates the
 * item model and scale and teleports the display to follow. Three maps keyed by entity UUID hold
 * the display, the entity and the last applied size. retain, remove, unload and close clear
 * entries, and only unload leaves the entity hidden. reset deletes every display in "arrakis"
 * carrying the owner tag, whether or not the maps know it.
 */
package com.example.duneterrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Item-display models that mirror hidden fauna entities. */
final class FaunaModels implements AutoCloseable {
  /**
   * The tag holds the owner's UUID string; reset only checks that it is present.
   */
  private static final NamespacedKey OWNER = new NamespacedKey("dunerealms", "fauna_model_for");
  /**
   * Entries are added together in track and removed together in remove.
   */
  private final Map<UUID, ItemDisplay> displays = new HashMap<>(); private final Map<UUID, LivingEntity> carriers = new HashMap<>(); private final Map<UUID, Double> sizes = new HashMap<>();

  FaunaModels(Plugin plugin) {}

  /**
   * Does not touch the maps, so any entry whose display it deletes is replaced with a fresh
   * display on the next track.
   */
  void reset() { var world = Bukkit.getWorld("arrakis"); if (world != null) for (ItemDisplay display : world.getEntitiesByClass(ItemDisplay.class)) if (display.getPersistentDataContainer().has(OWNER, PersistentDataType.STRING)) display.remove(); }

  /** The entity remains the sole combat/AI authority; this only mirrors it for players. */
  void track(LivingEntity entity, String model, double size) {
    var owner = entity.getUniqueId();
    ItemDisplay display = displays.get(owner);
    // A display that is no longer valid is replaced, and clearing its size entry forces the
    // transform onto the new one.
    if (display == null || !display.isValid()) {
      display = entity.getWorld().spawn(entity.getLocation(), ItemDisplay.class, created -> {
        created.setPersistent(false); created.setInvulnerable(true); created.setGravity(false);
        // Four-tick teleport and interpolation smooth movement between updates.
        created.setTeleportDuration(4); created.setInterpolationDuration(4); created.setViewRange(1.25f);
        created.getPersistentDataContainer().set(OWNER, PersistentDataType.STRING, owner.toString());
        ItemStack marker = new ItemStack(Material.PAPER); ItemMeta markerMeta = marker.getItemMeta();
        markerMeta.setItemModel(new NamespacedKey("dunerealms", "entity/" + model)); marker.setItemMeta(markerMeta);
        created.setItemStack(marker); created.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.NONE);
      });
      displays.put(owner, display); carriers.put(owner, entity); sizes.remove(owner);
    }
    entity.setInvisible(true);
    var key = new NamespacedKey("dunerealms", "entity/" + model); ItemStack stack = display.getItemStack(); ItemMeta meta = stack.getItemMeta();
    // The item is rewritten only when the model key changes.
    if (!key.equals(meta.getItemModel())) { meta.setItemModel(key); stack.setItemMeta(meta); display.setItemStack(stack); }
    // Invisibility is refreshed for 200 ticks once it is missing or under 40 ticks left, with
    // particles and icon hidden.
    var hidden = entity.getPotionEffect(PotionEffectType.INVISIBILITY); if (hidden == null || hidden.getDuration() < 40) entity.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 200, 0, false, false, false));
    // The transform is reapplied only when the size changes or the display is new. The model is
    // lifted half its scale, e.g. size 2 gives scale 2 and a 1.0 lift.
    if (!Objects.equals(sizes.get(owner), size)) { float scale = (float) size; display.setTransformation(new Transformation(new Vector3f(0, 0.5f * scale, 0), new Quaternionf(), new Vector3f(scale, scale, scale), new Quaternionf())); sizes.put(owner, size); }
    // Pitch is zeroed so the model only turns with yaw.
    Location target = entity.getLocation(); target.setPitch(0); Location current = display.getLocation();
    // Teleports only after moving over 0.01 blocks (squared distance 0.0001) or turning over 0.5
    // degrees.
    if (current.distanceSquared(target) > 0.0001 || Math.abs(current.getYaw() - target.getYaw()) > 0.5) display.teleport(target);
  }

  /**
   * Iterates over a copy because remove changes the map.
   */
  void retain(Set<UUID> living) { for (UUID id : new ArrayList<>(displays.keySet())) if (!living.contains(id)) remove(id); }
  void remove(UUID id) { remove(id, true); }

  /** Drops the display but leaves the entity hidden. */
  void unload(UUID id) { remove(id, false); }

  /**
   * Visibility is restored only if the entity is still valid.
   */
  private void remove(UUID id, boolean restoreVisibility) {
    ItemDisplay display = displays.remove(id); if (display != null) display.remove();
    LivingEntity carrier = carriers.remove(id); if (restoreVisibility && carrier != null && carrier.isValid()) { carrier.removePotionEffect(PotionEffectType.INVISIBILITY); carrier.setInvisible(false); }
    sizes.remove(id);
  }

  /**
   * Every tracked entity is made visible again.
   */
  @Override public void close() { for (UUID id : new ArrayList<>(displays.keySet())) remove(id); }
}
