/* Stand-in for the DuneCore plugin: announces Arrakis events to the players in their world. */
package standin.dunecore;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DuneCore extends JavaPlugin {
    private final Set<String> announced = new HashSet<>();

    /** Tells every player in the location's world, and the log; an id already announced does nothing. */
    public void announceArrakisEvent(String kind, Location location, String id) {
        if (!announced.add(id)) return;
        String message = "Arrakis event: " + kind + " at X " + location.getBlockX() + ", Y " + location.getBlockY() + ", Z " + location.getBlockZ();
        for (Player player : location.getWorld().getPlayers()) player.sendMessage(message);
        getLogger().info(message + " in " + location.getWorld().getName() + " (" + id + ")");
    }
}
