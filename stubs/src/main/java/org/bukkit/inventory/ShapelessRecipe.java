/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key; private final ItemStack result; private final List<Material> ingredients = new ArrayList<>();
    public ShapelessRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }
    /**
     * No limit here; Bukkit throws IllegalArgumentException past nine ingredients.
     */
    public ShapelessRecipe addIngredient(Material material) { ingredients.add(material); return this; }
    public List<Material> getIngredients() { return List.copyOf(ingredients); }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public NamespacedKey getKey() { return key; }
}
