/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** Typed values by key; a value read with another type than it was stored with is absent. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values;
    public PersistentDataContainer() { this(new LinkedHashMap<>()); }
    /** Backed by the given map, so a holder may keep it elsewhere. */
    protected PersistentDataContainer(Map<NamespacedKey, Object> values) { this.values = values; }
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, type.getComplexType().cast(value)); }
    /**
     * A value stored under another type reads as null here; Bukkit throws IllegalArgumentException
     * instead.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { Object value = values.get(key); return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null; }
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) { C value = get(key, type); return value == null ? def : value; }
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }
    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public void remove(NamespacedKey key) { values.remove(key); }
    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
    public boolean isEmpty() { return values.isEmpty(); }
    public void putAll(PersistentDataContainer other) { values.putAll(other.values); }
    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer p && p.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
