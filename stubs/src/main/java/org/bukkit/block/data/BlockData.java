/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.block.data;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Leaves;

/** A material with its block states, written as minecraft:name[key=value,...]. */
public class BlockData implements Cloneable {
    private final Material material;
    private TreeMap<String, String> states = new TreeMap<>();
    protected BlockData(Material material) { this.material = material; }
    /** The data kind follows the material: leaves, beds, snowable soil, or plain. */
    public static BlockData create(Material material) {
        String name = material.name();
        if (name.endsWith("_LEAVES")) return new Leaves(material);
        if (name.endsWith("_BED")) return new Bed(material);
        if (material == Material.GRASS_BLOCK || material == Material.MYCELIUM) return new SnowyData(material);
        // Every other material gets data with no states, so parse rejects any state on it, such as
        // facing on stairs, unlike the server, where each block has its full state set.
        return new BlockData(material);
    }
    /** Parses getAsString's form; an unknown material or state throws IllegalArgumentException. */
    public static BlockData parse(String text) {
        int open = text.indexOf('[');
        Material material = Material.matchMaterial(open < 0 ? text : text.substring(0, open));
        if (material == null || !material.isBlock()) throw new IllegalArgumentException("Unknown block " + text);
        BlockData data = create(material);
        if (open >= 0) for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2 || !data.states.containsKey(kv[0])) throw new IllegalArgumentException("Unknown state " + pair + " in " + text);
            data.states.put(kv[0], kv[1]);
        }
        return data;
    }
    public Material getMaterial() { return material; }
    public String getAsString() {
        StringBuilder text = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!states.isEmpty()) { text.append('['); states.forEach((k, v) -> text.append(k).append('=').append(v).append(',')); text.setCharAt(text.length() - 1, ']'); }
        return text.toString();
    }
    public boolean matches(BlockData other) { return other != null && other.material == material && other.states.equals(states); }
    protected String state(String key) { return states.get(key); }
    protected void state(String key, Object value) { states.put(key, String.valueOf(value).toLowerCase(Locale.ROOT)); }
    @SuppressWarnings("unchecked")
    @Override public BlockData clone() {
        try { BlockData copy = (BlockData) super.clone(); copy.states = (TreeMap<String, String>) states.clone(); return copy; }
        catch (CloneNotSupportedException impossible) { throw new AssertionError(impossible); }
    }
    @Override public boolean equals(Object o) { return o instanceof BlockData d && matches(d); }
    @Override public int hashCode() { return material.hashCode() * 31 + states.hashCode(); }
    @Override public String toString() { return getAsString(); }

    private static final class SnowyData extends BlockData implements Snowable {
        SnowyData(Material material) { super(material); setSnowy(false); }
    }
}
