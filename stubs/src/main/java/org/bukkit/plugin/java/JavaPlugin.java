/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.function.Function;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

/** A plugin the server loaded from its plugin.yml; its data folder is plugins/<name>. */
public abstract class JavaPlugin implements Plugin {
    private Server server; private String name; private File dataFolder; private Function<String, InputStream> resources;
    private Logger logger; private boolean enabled; private FileConfiguration config;
    /** Called by the server's loader right after construction. */
    public final void initialize(Server server, String name, File dataFolder, Function<String, InputStream> resources) {
        this.server = server; this.name = name; this.dataFolder = dataFolder; this.resources = resources; this.logger = server.pluginLogger(name);
    }
    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public boolean isEnabled() { return enabled; }
    /** Enabling runs onEnable with the plugin already enabled; disabling runs onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }
    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public InputStream getResource(String name) { return resources.apply(name); }
    @Override public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /** Reads config.yml from the data folder, with the packaged config.yml as its defaults. */
    public void reloadConfig() {
        try {
            // A read failure comes out as UncheckedIOException; Bukkit's
            // YamlConfiguration.loadConfiguration logs it and returns an empty configuration.
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
            InputStream packaged = getResource("config.yml");
            if (packaged != null) config.setDefaults(FileConfiguration.load(packaged));
        } catch (IOException error) { throw new UncheckedIOException(error); }
    }
    public void saveConfig() {
        try { getConfig().save(new File(dataFolder, "config.yml")); } catch (IOException error) { logger.severe("Could not save config.yml: " + error); }
    }
    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        // Returns silently when the file exists and throws UncheckedIOException on a write error;
        // Bukkit logs a warning and a severe message for these instead.
        if (target.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The resource " + path + " is not packaged in " + name);
            target.getParentFile().mkdirs(); Files.write(target.toPath(), in.readAllBytes());
        } catch (IOException error) { throw new UncheckedIOException(error); }
    }
    @Override public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }
    @Override public BiomeProvider getDefaultBiomeProvider(String worldName, String id) { return null; }
}
