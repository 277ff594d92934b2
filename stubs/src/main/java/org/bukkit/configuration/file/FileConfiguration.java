/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written through SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration() {}
    private FileConfiguration(Map<String, Object> map) { super(map); }
    /** An empty configuration when the file is missing. */
    public static FileConfiguration load(File file) throws IOException {
        if (!file.isFile()) return new FileConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) { return load(reader); }
    }
    public static FileConfiguration load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) { return load(reader); }
    }
    private static FileConfiguration load(Reader reader) { return new FileConfiguration(tree(new Yaml().load(reader))); }
    @SuppressWarnings("unchecked")
    private static Map<String, Object> tree(Object yaml) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A YAML file that is empty or whose top level is not a map loads as empty here; Bukkit
        // rejects a non-map top level with InvalidConfigurationException.
        if (yaml instanceof Map<?, ?> m) m.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map ? tree(v) : v));
        return map;
    }
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }
    /**
     * Comments in the loaded file are lost on save, unlike Bukkit's YamlConfiguration, which
     * writes them back.
     */
    public String saveToString() { DumperOptions options = new DumperOptions(); options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK); return new Yaml(options).dump(map); }
    public void save(File file) throws IOException { file.getParentFile().mkdirs(); Files.writeString(file.toPath(), saveToString()); }
}
