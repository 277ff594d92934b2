/* Stand-in for the Trails plugin's movement listener: counts steps on trail blocks and wears them down. */
package me.ccrama.Trails.listeners;

import me.ccrama.Trails.Trails;
import me.ccrama.Trails.customblockdata.CustomBlockData;
import me.ccrama.Trails.objects.Link;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.persistence.PersistentDataType;

/** Every third step off a block moves it one stage along its trail; the count is kept under trails:w. */
public class MoveEventListener implements Listener {
    private static final int STEPS_PER_STAGE = 3;
    private final Trails plugin; private final NamespacedKey walks;
    public MoveEventListener(Trails plugin) { this.plugin = plugin; this.walks = new NamespacedKey(plugin, "w"); }
    /** The block's trail stage, or null. */
    public Link getLink(Block block) { return Link.of(block.getType()); }
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        if (to == null || from.getWorld() != to.getWorld() || from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;
        Block block = from.clone().subtract(0, .1, 0).getBlock();
        Link link = getLink(block);
        if (link == null || link.getNext() == null) return;
        CustomBlockData data = new CustomBlockData(block, plugin);
        int count = data.getOrDefault(walks, PersistentDataType.INTEGER, 0) + 1;
        if (count >= STEPS_PER_STAGE) { block.setType(link.getNext().getMaterial()); count = 0; }
        data.set(walks, PersistentDataType.INTEGER, count);
    }
}
