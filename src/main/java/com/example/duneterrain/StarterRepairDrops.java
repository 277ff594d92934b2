/*
 * Turns four player-kill drops into custom repair parts that can also be crafted from spice. The
 * part definitions are read from the bundled starter-repair-parts.json and kept in parts, which
 * every later step uses: building stamped items, registering recipes and recognising those recipes
 * again. On death, drop picks a part id from the world and mob, and build turns its JSON row into
 * a tagged item. On server load, each part gets a shapeless recipe of its own material plus orange
 * dye, and three crafting listeners then refuse any of these recipes unless a spice item is in the
 * grid.
 */
package com.example.duneterrain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Crafter;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class StarterRepairDrops implements Listener {
    /**
     * Plugin instances that have already registered a listener; weak keys let a discarded plugin
     * instance be collected instead of pinned by this static set.
     */
    private static final Set<Plugin> ACTIVE =
            Collections.newSetFromMap(new WeakHashMap<>());
    private final Plugin plugin;
    private final List<JsonObject> parts;
    private final String origin;
    public static void start(Plugin plugin) {
        // A second start for the same plugin returns here, so the handlers are never registered
        // twice.
        if (!ACTIVE.add(plugin)) return;
        try {
            Bukkit.getPluginManager().registerEvents(
                    new StarterRepairDrops(plugin), plugin);
        } catch (IOException error) {
            throw new IllegalStateException("Starter repair policy unavailable", error);
        }
    }
    private StarterRepairDrops(Plugin plugin) throws IOException {
        this.plugin = plugin;
        String planet = plugin.getConfig().getString("server.planet", "");
        // Stored on every built item as origin_world; for example "giedi_prime" becomes
        // "giedi-prime".
        this.origin = planet.replace('_', '-');
        try (InputStream in = plugin.getResource("starter-repair-parts.json")) {
            if (in == null) throw new IOException("Repair parts missing");
            JsonArray rows = JsonParser.parseReader(new InputStreamReader(
                    in, StandardCharsets.UTF_8)).getAsJsonArray();
            parts = new ArrayList<>();
            // Each array entry must be a JSON object, or getAsJsonObject throws and construction
            // fails.
            for (JsonElement row : rows) parts.add(row.getAsJsonObject());
        }
    }
    /**
     * Strips one trailing "_nether" or "_the_end" from the world name before matching, so
     * "caladan_nether" with DROWNED gives "caladan:DROWNED" and the tool fitting. Any pair not
     * listed returns null, meaning no drop; the returned ids must exist in the JSON or definition
     * throws.
     */
    static String drop(String world, String mob) {
        return switch (world.replaceFirst("_(?:nether|the_end)$", "") + ":" + mob) {
            case "caladan:DROWNED" -> "starter-tool-fitting-v1";
            case "kaitain:COW" -> "starter-binding-patch-v1";
            case "giedi_prime:PIGLIN" -> "starter-calibration-piece-v1";
            case "sigma_draconis_iv:SKELETON" -> "starter-repair-plate-v1";
            default -> null;
        };
    }
    private JsonObject definition(String id) {
        // orElseThrow raises NoSuchElementException when no row has this id.
        return parts.stream().filter(p -> p.get("id").getAsString().equals(id))
                .findFirst().orElseThrow();
    }
    private ItemStack build(JsonObject part) {
        // Throws if the row's material name is not a known Material.
        ItemStack item = new ItemStack(
                Objects.requireNonNull(Material.matchMaterial(part.get("material").getAsString())));
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(part.get("name").getAsString(), NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(Component.text(part.get("purpose").getAsString(), NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)));
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The part id is written under both starter_part and item; the other keys are fixed values
        // shared by all four parts, plus this server's origin.
        container.set(new NamespacedKey("dunerealms", "starter_part"),
                PersistentDataType.STRING, part.get("id").getAsString());
        container.set(new NamespacedKey("dunerealms", "item"),
                PersistentDataType.STRING, part.get("id").getAsString());
        container.set(new NamespacedKey("dunerealms", "quality"),
                PersistentDataType.STRING, "uncommon");
        container.set(new NamespacedKey("dunerealms", "equipment_mark"),
                PersistentDataType.STRING, "1");
        container.set(new NamespacedKey("dunerealms", "item_class"),
                PersistentDataType.STRING, "resource");
        container.set(new NamespacedKey("dunerealms", "metadata_policy"),
                PersistentDataType.STRING, "s1-item-metadata-v1");
        container.set(new NamespacedKey("dunerealms", "origin_world"),
                PersistentDataType.STRING, origin);
        item.setItemMeta(meta);
        return item;
    }
    @EventHandler(priority = EventPriority.HIGH)
    public void killed(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        String id = drop(entity.getWorld().getName(), entity.getType().name());
        // The cheap lookup comes first; NPC-tagged, custom-named or non-player kills never drop.
        // Math.random() is in [0, 1), so returning at 0.05 and above leaves a 5% chance.
        if (id == null || entity.hasMetadata("NPC") || entity.getCustomName() != null
                || entity.getKiller() == null || Math.random() >= .05D) return;
        event.getDrops().add(build(definition(id)));
    }
    @EventHandler
    public void loaded(ServerLoadEvent event) {
        for (JsonObject part : parts) {
            // Recipe keys swap hyphens for underscores, for example "starter-tool-fitting-v1"
            // becomes "starter_tool_fitting_v1"; ours relies on the same conversion.
            NamespacedKey key = new NamespacedKey("dunerealms",
                    part.get("id").getAsString().replace('-', '_'));
            // Removing first lets a later ServerLoadEvent re-add the same key without addRecipe
            // failing.
            Bukkit.removeRecipe(key);
            ShapelessRecipe recipe = new ShapelessRecipe(key, build(part));
            recipe.addIngredient(Objects.requireNonNull(
                    Material.matchMaterial(part.get("material").getAsString())));
            // Plain orange dye satisfies the recipe itself; the spice check is left to the
            // crafting listeners.
            recipe.addIngredient(Material.ORANGE_DYE);
            if (!Bukkit.addRecipe(recipe)) {
                throw new IllegalStateException("Repair recipe registration failed");
            }
        }
        plugin.getLogger().info(
                "Four starter repair parts: native-world 5% player-kill drops and spice crafting registered.");
    }
    private boolean ours(Recipe recipe) {
        // True only for a keyed recipe in the dunerealms namespace whose key is a converted part
        // id, so other recipes in that namespace are left alone.
        return recipe instanceof Keyed keyed
                && keyed.getKey().getNamespace().equals("dunerealms")
                && parts.stream().anyMatch(p -> p.get("id").getAsString()
                        .replace('-', '_').equals(keyed.getKey().getKey()));
    }
    static boolean spice(ItemStack item) {
        if (item == null || item.getType() != Material.ORANGE_DYE
                || !item.hasItemMeta()) {
            return false;
        }
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        String id = container.get(new NamespacedKey("executableitems", "ei-id"),
                PersistentDataType.STRING);
        // Because && binds tighter than ||, this accepts an ExecutableItems id of
        // "smuggled_spice", or a dunerealms item tag of "spice" whose ExecutableItems id is absent
        // or also "spice".
        return "smuggled_spice".equals(id) || "spice".equals(container.get(
                new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING))
                && (id == null || id.equals("spice"));
    }
    private boolean ingredients(ItemStack[] matrix) {
        // One spice stack anywhere in the grid is enough.
        return Arrays.stream(matrix).anyMatch(StarterRepairDrops::spice);
    }
    @EventHandler(priority = EventPriority.HIGHEST)
    public void preview(PrepareItemCraftEvent e) {
        // Clears the preview result so the player sees no output without spice.
        if (ours(e.getRecipe()) && !ingredients(e.getInventory().getMatrix())) {
            e.getInventory().setResult(null);
        }
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void craft(CraftItemEvent e) {
        // Applies the same check when the craft is taken, independent of what the preview showed.
        if (ours(e.getRecipe()) && !ingredients(e.getInventory().getMatrix())) {
            e.setCancelled(true);
        }
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void automated(CrafterCraftEvent e) {
        // If the block state is not a Crafter, its contents cannot be checked, so the craft is
        // cancelled as well.
        if (ours(e.getRecipe()) && (!(e.getBlock().getState() instanceof Crafter crafter)
                || !ingredients(crafter.getInventory().getContents()))) {
            e.setCancelled(true);
        }
    }
}
