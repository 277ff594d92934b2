/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

public enum ChatColor { GOLD('6'), YELLOW('e'), RED('c'), DARK_GRAY('8');
    private final char code;
    ChatColor(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
