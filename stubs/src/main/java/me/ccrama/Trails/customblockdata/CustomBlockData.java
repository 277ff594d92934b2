/* Stand-in for the Trails plugin's CustomBlockData: a persistent data container attached to one block. */
package me.ccrama.Trails.customblockdata;

import me.ccrama.Trails.Trails;

import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/** Two containers for the same block share their data; the Trails plugin given holds it. */
public class CustomBlockData extends PersistentDataContainer {
    public CustomBlockData(Block block, Plugin plugin) { super(((Trails) plugin).blockData(block)); }
}
