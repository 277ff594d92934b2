/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;

public class Leaves extends BlockData implements Waterlogged {
    public Leaves(Material material) { super(material); setDistance(7); setPersistent(false); setWaterlogged(false); }
    public boolean isPersistent() { return Boolean.parseBoolean(state("persistent")); }
    public void setPersistent(boolean persistent) { state("persistent", persistent); }
    public void setDistance(int distance) { state("distance", distance); }
}
