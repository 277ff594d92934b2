/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.standin;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;

/**
 * Starts the stand-in server the way a server owner starts Paper:
 * java -jar paper-stand-in-1.0.0-server.jar [server folder] [ticks] [--without Name,Name]
 * It loads every jar in plugins/ and the six stand-in plugins (less those left out), starts,
 * runs the ticks, disables the plugins and exits.
 */
public final class Main {
    private static final List<String> STAND_INS = List.of("SCore", "JarvisTranslator", "DuneCore", "DuneEss", "Trails", "CoreProtect");
    private Main() {}
    public static void main(String[] args) throws Exception {
        File folder = new File("server"); int ticks = 100; Set<String> leftOut = Set.of();
        for (int i = 0, plain = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) leftOut = Set.of(args[++i].split(","));
            else if (plain++ == 0) folder = new File(args[i]);
            else ticks = Integer.parseInt(args[i]);
        }
        Server server = new Server(folder);
        File plugins = new File(folder, "plugins"); plugins.mkdirs();
        File[] jars = plugins.listFiles(f -> f.getName().endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) server.getPluginManager().loadPlugin(jar);
        for (String name : STAND_INS) if (!leftOut.contains(name)) server.getPluginManager().loadBuiltIn(name);
        server.start();
        server.tick(ticks);
        server.stop();
    }
}
