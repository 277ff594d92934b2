/* Stand-in for the Trails plugin's trail decay: turns a worn block back one stage. */
package me.ccrama.Trails.compatibility;

import me.ccrama.Trails.objects.Link;

import org.bukkit.block.Block;

public final class DecayTask {
    private DecayTask() {}
    /** When the block's stage lies after the given one in the chain, the block drops one stage; otherwise nothing changes. */
    public static void decayPath(Block block, Link link) {
        Link current = Link.of(block.getType());
        if (current == null || current.getPrevious() == null) return;
        for (Link later = link.getNext(); later != null; later = later.getNext())
            if (later == current) { block.setType(current.getPrevious().getMaterial()); return; }
    }
}
