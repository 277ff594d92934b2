/* Stand-in for the Trails plugin's trail decay: turns a worn block back one stage. */
package me.ccrama.Trails.compatibility;

import me.ccrama.Trails.objects.Link;
import net.coreprotect.CoreProtect;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.Plugin;

public final class DecayTask {
    private DecayTask() {}
    /** A block at the given stage drops to the stage before it, logged to CoreProtect when that is loaded; any other block stays. */
    public static void decayPath(Block block, Link link) {
        if (link.getPrevious() == null || block.getType() != link.getMaterial()) return;
        BlockData old = block.getBlockData();
        block.setType(link.getPrevious().getMaterial());
        Plugin coreProtect = Bukkit.getPluginManager().getPlugin("CoreProtect");
        if (!(coreProtect instanceof CoreProtect core) || !core.isEnabled()) return;
        core.getAPI().logRemoval("#trails", block.getLocation(), old.getMaterial(), old);
        core.getAPI().logPlacement("#trails", block.getLocation(), block.getType(), block.getBlockData());
    }
}
