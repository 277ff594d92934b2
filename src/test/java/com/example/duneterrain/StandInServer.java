package com.example.duneterrain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Test harness: a stand-in server in a temporary folder with DuneTerrain loaded from
 * target/classes the way the server loads a plugin jar, plus the stand-in plugins asked for.
 */
final class StandInServer implements AutoCloseable {
    /**
     * Tests add their own top-level sections after this, so it has to end with a newline.
     */
    static final String ARRAKIS = "server:\n  planet: arrakis\nplanets:\n  arrakis:\n    surface: SAND\n    filler: RED_SAND\n"
            + "    terrain:\n      base-height: 70\n      height-variation: 11.0\n    ores:\n      COAL_ORE: 12\n      EMERALD_ORE: 2\n";
    final Server server; final JavaPlugin plugin;
    private final List<LogRecord> records = new ArrayList<>();
    private final Handler capture = new Handler() {
        @Override public void publish(LogRecord record) { records.add(record); }
        @Override public void flush() {}
        @Override public void close() {}
    };

    /** config, when given, is written as plugins/DuneTerrain/config.yml before the start. */
    StandInServer(Path folder, String config, String... standIns) throws IOException {
        // The config is written before the Server exists, so the plugin reads it when it enables.
        if (config != null) { Path file = folder.resolve("plugins/DuneTerrain/config.yml"); Files.createDirectories(file.getParent()); Files.writeString(file, config); }
        // The handler is attached before the server is built, so start-up messages are captured
        // too.
        Logger.getLogger("StandIn").addHandler(capture);
        server = new Server(folder.toFile());
        // The plugin comes from the compiled classes folder, so the main sources must be built
        // before the tests run.
        plugin = (JavaPlugin) server.getPluginManager().loadPlugin(new File("target/classes"));
        for (String name : standIns) server.getPluginManager().loadBuiltIn(name);
    }
    StandInServer start() { server.start(); return this; }
    World world(String name) { return server.getWorld(name); }
    Player join(String name, Location at) { return server.join(name, at); }
    <T extends Event> T call(T event) { server.getPluginManager().callEvent(event); return event; }
    void tick(int ticks) { server.tick(ticks); }
    /** Messages logged at the level or above, by any plugin or the server. */
    List<String> log(Level level) { return records.stream().filter(r -> r.getLevel().intValue() >= level.intValue()).map(r -> "[" + r.getLoggerName() + "] " + r.getMessage()).toList(); }
    boolean logged(Level level, String part) { return log(level).stream().anyMatch(m -> m.contains(part)); }
    /**
     * The handler sits on a shared, static logger. Removing it stops later tests' records from
     * piling into this list.
     */
    @Override public void close() { server.stop(); Logger.getLogger("StandIn").removeHandler(capture); }
}
