/* Stand-in for the CoreProtect plugin: hands out its block-logging API. */
package net.coreprotect;

import org.bukkit.plugin.java.JavaPlugin;

public final class CoreProtect extends JavaPlugin {
    private final CoreProtectAPI api = new CoreProtectAPI(this);
    public CoreProtectAPI getAPI() { return api; }
}
