/*
 * Forwards fauna events to the JarvisTranslator plugin by reflection, and tags dropped items with
 * their source entity when that plugin's config enables it. Each call looks the plugin up afresh
 * and does nothing if it is absent or disabled. Reflective failures, including exceptions thrown
 * by the invoked method, are only logged.
 */
package com.example.duneterrain;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Optional narrow seam into JarvisTranslator; no hard compile or startup dependency. */
final class FaunaProof {
  private FaunaProof() {}

  /**
   * Finds the public recordFaunaActivity method by its exact parameter types on the plugin's
   * runtime class; a null actor or entity sends nothing.
   */
  static void record(Player actor, String species, String action, LivingEntity entity) {
    if (actor == null || entity == null) return;
    var translatorPlugin = Bukkit.getPluginManager().getPlugin("JarvisTranslator");
    if (translatorPlugin == null || !translatorPlugin.isEnabled()) return;
    try { translatorPlugin.getClass().getMethod("recordFaunaActivity", Player.class, String.class, String.class, LivingEntity.class)
        .invoke(translatorPlugin, actor, species, action, entity); }
    catch (ReflectiveOperationException failure) { translatorPlugin.getLogger().warning("Fauna quest receipt unavailable: " + species + "/" + action); }
  }

  static void milestone(Player actor, String kind, UUID reference) {
    if (actor == null || reference == null) return;
    var translatorPlugin = Bukkit.getPluginManager().getPlugin("JarvisTranslator");
    if (translatorPlugin == null || !translatorPlugin.isEnabled()) return;
    // The int argument is always 1.
    try { translatorPlugin.getClass().getMethod("recordHusbandryActivity", Player.class, String.class, UUID.class, int.class)
        .invoke(translatorPlugin, actor, kind, reference, 1); }
    catch (ReflectiveOperationException failure) { translatorPlugin.getLogger().warning("Husbandry receipt unavailable: " + kind); }
  }

  /** Tags the stack with its source entity only when JarvisTranslator has fauna observations enabled. */
  static void markDrop(ItemStack stack, UUID entityId) {
    // With no running server there is no plugin manager to query, so nothing is tagged.
    if (Bukkit.getServer() == null) return;
    var translatorPlugin = Bukkit.getPluginManager().getPlugin("JarvisTranslator");
    // Only a JavaPlugin exposes getConfig, and the option defaults to off.
    if (!(translatorPlugin instanceof JavaPlugin plugin) || !plugin.isEnabled()
        || !plugin.getConfig().getBoolean("fauna-quest-observations-enabled", false)) return;
    ItemMeta meta = stack.getItemMeta(); if (meta == null) return;
    meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "fauna_collect_source"),
        PersistentDataType.STRING, entityId.toString());
    // getItemMeta returns a copy, so the changed meta must be set back on the stack.
    stack.setItemMeta(meta);
  }
}
