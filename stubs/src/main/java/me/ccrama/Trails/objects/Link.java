/* Stand-in for the Trails plugin's trail stages: GRASS_BLOCK -> DIRT -> COARSE_DIRT -> DIRT_PATH. */
package me.ccrama.Trails.objects;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/** One stage of the trail chain; walking moves a block to the next stage, decay to the previous. */
public final class Link {
    private static final Map<Material, Link> STAGES = new EnumMap<>(Material.class);
    static {
        Link previous = null;
        for (Material material : List.of(Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT, Material.DIRT_PATH)) {
            Link link = new Link(material, previous);
            if (previous != null) previous.next = link;
            STAGES.put(material, link); previous = link;
        }
    }
    private final Material material; private final Link previous; private Link next;
    private Link(Material material, Link previous) { this.material = material; this.previous = previous; }
    /** The stage a block of this material is at, or null when it is no trail block. */
    public static Link of(Material material) { return STAGES.get(material); }
    public Material getMaterial() { return material; }
    public Link getPrevious() { return previous; }
    public Link getNext() { return next; }
}
