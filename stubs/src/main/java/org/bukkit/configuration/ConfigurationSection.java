/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values by dotted path over nested maps. getX(path) falls back to the defaults, getX(path, def)
 * only to def; a value of another type counts as missing.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map; protected ConfigurationSection defaults;
    public ConfigurationSection() { this(new LinkedHashMap<>()); }
    protected ConfigurationSection(Map<String, Object> map) { this.map = map; }
    @SuppressWarnings("unchecked")
    public Object get(String path, Object def) {
        Map<String, Object> section = map; String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) { if (!(section.get(parts[i]) instanceof Map<?, ?> next)) return def; section = (Map<String, Object>) next; }
        Object value = section.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }
    public Object get(String path) { return get(path, defaults == null ? null : defaults.get(path)); }
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = map; String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) section.put(parts[i], next = new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) next;
        }
        if (value == null) section.remove(parts[parts.length - 1]); else section.put(parts[parts.length - 1], value);
    }
    public boolean contains(String path) { return get(path) != null; }
    /**
     * deep is ignored here: only this section's top-level keys come back, in no fixed order,
     * whereas Bukkit keeps insertion order and lists nested dotted paths when deep is true.
     */
    public Set<String> getKeys(boolean deep) { return Set.copyOf(map.keySet()); }
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null; }
    public String getString(String path) { return getString(path, defaults == null ? null : defaults.getString(path)); }
    public String getString(String path, String def) { Object v = get(path, null); return v == null || v instanceof Map ? def : v.toString(); }
    public int getInt(String path) { return getInt(path, defaults == null ? 0 : defaults.getInt(path)); }
    public int getInt(String path, int def) { return get(path, null) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, defaults == null ? 0 : defaults.getDouble(path)); }
    public double getDouble(String path, double def) { return get(path, null) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, defaults != null && defaults.getBoolean(path)); }
    public boolean getBoolean(String path, boolean def) { return get(path, null) instanceof Boolean b ? b : def; }
}
