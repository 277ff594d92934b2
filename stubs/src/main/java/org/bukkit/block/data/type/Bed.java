/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Bed extends BlockData {
    public enum Part { HEAD, FOOT }
    public Bed(Material material) { super(material); setFacing(BlockFace.NORTH); setPart(Part.FOOT); }
    public void setFacing(BlockFace facing) { state("facing", facing); }
    public void setPart(Part part) { state("part", part); }
}
