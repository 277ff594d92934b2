/* Stand-in for the Trails plugin: players wear grass into paths by walking on it. */
package me.ccrama.Trails;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.ccrama.Trails.listeners.MoveEventListener;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

/** Registers the movement listener and keeps each block's custom data for the server's lifetime. */
public class Trails extends JavaPlugin {
    private final Map<String, Map<NamespacedKey, Object>> blockData = new HashMap<>();
    private MoveEventListener moveEventListener;

    @Override public void onEnable() {
        moveEventListener = new MoveEventListener(this);
        getServer().getPluginManager().registerEvents(moveEventListener, this);
    }
    public MoveEventListener getMoveEventListener() { return moveEventListener; }
    /** The block's data map, shared by every CustomBlockData for that block. */
    public Map<NamespacedKey, Object> blockData(Block block) {
        return blockData.computeIfAbsent(block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ(), k -> new LinkedHashMap<>());
    }
}
