/* Stand-in for the SCore plugin: loads ExecutableItems definitions from items.yml and serves them through its API. */
package com.ssomar.score;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Reads plugins/SCore/items.yml (id: material, name with &amp; colour codes), writing the packaged one when missing. */
public final class SCore extends JavaPlugin {
    private static final NamespacedKey ID = new NamespacedKey("executableitems", "ei-id");

    /** One item definition; every build is tagged executableitems:ei-id with its id. */
    private record Definition(String id, Material material, Component name) implements ExecutableItemInterface {
        @Override public ItemStack buildItem(int amount, Optional<Player> player, Optional<?> second) {
            ItemStack item = new ItemStack(material, amount); ItemMeta meta = item.getItemMeta();
            if (name != null) meta.displayName(name);
            meta.getPersistentDataContainer().set(ID, PersistentDataType.STRING, id);
            item.setItemMeta(meta); return item;
        }
    }

    @Override public void onEnable() {
        saveResource("items.yml", false);
        FileConfiguration file;
        try { file = FileConfiguration.load(new File(getDataFolder(), "items.yml")); } catch (IOException error) { throw new UncheckedIOException(error); }
        Map<String, ExecutableItemInterface> items = new LinkedHashMap<>();
        for (String id : file.getKeys(false)) {
            ConfigurationSection section = file.getConfigurationSection(id);
            Material material = section == null ? null : Material.matchMaterial(section.getString("material", ""));
            if (material == null) { getLogger().warning("Skipping item " + id + ": unknown material"); continue; }
            String name = section.getString("name");
            items.put(id, new Definition(id, material, name == null ? null : LegacyComponentSerializer.legacyAmpersand().deserialize(name)));
        }
        ExecutableItemsAPI.setExecutableItemsManager(id -> Optional.ofNullable(items.get(id)));
        getLogger().info("Loaded " + items.size() + " executable items");
    }
}
