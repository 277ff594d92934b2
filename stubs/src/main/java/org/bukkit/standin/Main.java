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
        List<String> plain = Arrays.stream(args).filter(a -> !a.startsWith("--")).toList();
        int without = Arrays.asList(args).indexOf("--without");
        Set<String> leftOut = without >= 0 && without + 1 < args.length ? Set.of(args[without + 1].split(",")) : Set.of();
        File folder = new File(plain.isEmpty() ? "server" : plain.get(0));
        int ticks = plain.size() > 1 && !plain.get(1).equals(String.join(",", leftOut)) ? Integer.parseInt(plain.get(1)) : 100;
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
