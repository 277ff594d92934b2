/* Stand-in for the CoreProtect plugin's API: records block removals and placements done by other plugins. */
package net.coreprotect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** Keeps every entry and logs one line for each through the CoreProtect logger. */
public final class CoreProtectAPI {
    private final CoreProtect plugin; private final List<List<Object>> entries = new ArrayList<>();
    CoreProtectAPI(CoreProtect plugin) { this.plugin = plugin; }
    public boolean logRemoval(String user, Location location, Material type, BlockData blockData) { return log("removal", user, location, type, blockData); }
    public boolean logPlacement(String user, Location location, Material type, BlockData blockData) { return log("placement", user, location, type, blockData); }
    /**
     * This stub always returns true and only keeps the entry in memory. CoreProtect's API can
     * return false, for example when its API is disabled.
     */
    private boolean log(String action, String user, Location location, Material type, BlockData blockData) {
        entries.add(Arrays.asList(action, user, location.clone(), type, blockData == null ? null : blockData.clone()));
        plugin.getLogger().info(action + " by " + user + " at " + location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY()
                + "," + location.getBlockZ() + ": " + (blockData != null ? blockData.getAsString() : type.getKey()));
        return true;
    }
}
