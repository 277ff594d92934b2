/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

public interface Plugin {
    String getName();
    Server getServer();
    Logger getLogger();
    File getDataFolder();
    boolean isEnabled();
    FileConfiguration getConfig();
    InputStream getResource(String name);
    void onEnable();
    void onDisable();
    ChunkGenerator getDefaultWorldGenerator(String worldName, String id);
    BiomeProvider getDefaultBiomeProvider(String worldName, String id);
}
