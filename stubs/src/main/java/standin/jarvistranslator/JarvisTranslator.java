/* Stand-in for the JarvisTranslator plugin: receives fauna and husbandry quest receipts and created-item marks. */
package standin.jarvistranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps every receipt it is given and logs one line for each. */
public final class JarvisTranslator extends JavaPlugin {
    private static final NamespacedKey ITEM_ID = new NamespacedKey("executableitems", "ei-id");
    private final List<List<Object>> fauna = new ArrayList<>(), husbandry = new ArrayList<>();
    private final List<ItemStack> created = new ArrayList<>();

    @Override public void onEnable() { saveDefaultConfig(); }
    public void recordFaunaActivity(Player player, String species, String action, LivingEntity entity) {
        fauna.add(Arrays.asList(player, species, action, entity));
        getLogger().info("Fauna receipt: " + player.getName() + " " + species + "/" + action + " " + entity.getUniqueId());
    }
    public void recordHusbandryActivity(Player player, String kind, UUID reference, int count) {
        husbandry.add(Arrays.asList(player, kind, reference, count));
        getLogger().info("Husbandry receipt: " + player.getName() + " " + kind + " " + reference + " x" + count);
    }
    /** Logs the item's executableitems:ei-id, or its type when it has none. */
    public void markCreatedItem(ItemStack item) {
        created.add(item);
        String id = item.getItemMeta().getPersistentDataContainer().get(ITEM_ID, PersistentDataType.STRING);
        getLogger().info("Created item marked: " + (id != null ? id : item.getType().getKey()));
    }
}
