/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+"), KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace, key;
    public NamespacedKey(String namespace, String key) {
        if (!NAMESPACE.matcher(namespace).matches() || !KEY.matcher(key).matches())
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        this.namespace = namespace; this.key = key;
    }
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    /** "ns:key" or "key" (minecraft); null when either part is not valid. */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", -1);
        if (parts.length > 2) return null;
        // ":stone" gives null here but minecraft:stone in Bukkit, whose fromString also throws
        // IllegalArgumentException on an empty string, which gives null here.
        String namespace = parts.length == 2 ? parts[0] : "minecraft", key = parts[parts.length - 1];
        return NAMESPACE.matcher(namespace).matches() && KEY.matcher(key).matches() ? new NamespacedKey(namespace, key) : null;
    }
    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
