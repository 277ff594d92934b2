/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName; private List<Component> lore; private NamespacedKey itemModel;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>(); private PersistentDataContainer data = new PersistentDataContainer();
    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    /** A legacy section-coded name, kept as a component. */
    public void setDisplayName(String name) { displayName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name); }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }
    /**
     * The restriction flag is ignored and any level is stored; Bukkit refuses a level outside the
     * enchantment's range unless the flag is set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) { return !Objects.equals(enchants.put(enchantment, level), level); }
    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isEmpty() { return displayName == null && lore == null && itemModel == null && enchants.isEmpty() && data.isEmpty(); }
    @Override public ItemMeta clone() {
        try { ItemMeta copy = (ItemMeta) super.clone(); copy.enchants = new LinkedHashMap<>(enchants); copy.data = new PersistentDataContainer(); copy.data.putAll(data); return copy; }
        catch (CloneNotSupportedException impossible) { throw new AssertionError(impossible); }
    }
    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore) && Objects.equals(m.itemModel, itemModel) && m.enchants.equals(enchants) && m.data.equals(data);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, itemModel, enchants, data); }
    @Override public String toString() { return "ItemMeta{name=" + displayName + ", data=" + data.getKeys() + "}"; }
}
