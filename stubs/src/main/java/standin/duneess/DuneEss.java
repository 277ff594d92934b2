/* Stand-in for the DuneEss plugin: holds the server economy's spice price in its config.yml. */
package standin.duneess;

import org.bukkit.plugin.java.JavaPlugin;

/** Other plugins read currency.spice-price through getConfig(). */
public final class DuneEss extends JavaPlugin {
    @Override public void onEnable() { saveDefaultConfig(); }
}
