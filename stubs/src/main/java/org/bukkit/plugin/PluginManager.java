/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plugins from their plugin.yml, enables and disables them, and passes events to their handlers. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {}
    private final Server server; private final Map<String, Plugin> plugins = new LinkedHashMap<>(); private final List<Handler> handlers = new ArrayList<>();
    private final Map<Plugin, String> loadOrder = new LinkedHashMap<>();
    public PluginManager(Server server) { this.server = server; }

    /** A plugin jar, or a folder laid out like one. */
    public Plugin loadPlugin(File source) throws IOException {
        ClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, getClass().getClassLoader());
        return load(name -> {
            try {
                if (source.isDirectory()) { File file = new File(source, name); return file.isFile() ? new FileInputStream(file) : null; }
                try (JarFile jar = new JarFile(source)) { ZipEntry entry = jar.getEntry(name); return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes()); }
            } catch (IOException error) { return null; }
        }, loader);
    }
    /** A plugin packaged inside the server under stand-ins/<name>/. */
    public Plugin loadBuiltIn(String name) throws IOException { return load(path -> getClass().getClassLoader().getResourceAsStream("stand-ins/" + name + "/" + path), getClass().getClassLoader()); }
    private Plugin load(Function<String, InputStream> resources, ClassLoader loader) throws IOException {
        InputStream descriptor = resources.apply("plugin.yml");
        if (descriptor == null) throw new IOException("No plugin.yml");
        FileConfiguration description = FileConfiguration.load(descriptor);
        String name = description.getString("name"), main = description.getString("main");
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getConstructor().newInstance();
            plugin.initialize(server, name, new File(server.getWorldContainer(), "plugins/" + name), resources);
            plugins.put(name, plugin); loadOrder.put(plugin, description.getString("load", "POSTWORLD"));
            return plugin;
        } catch (ReflectiveOperationException | ClassCastException error) { throw new IOException("Cannot load " + name + " (" + main + ")", error); }
    }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(Plugin[]::new); }
    /** Enables the loaded plugins whose plugin.yml load order (STARTUP or POSTWORLD) is the one given. */
    public void enablePlugins(String order) { loadOrder.forEach((plugin, load) -> { if (load.equals(order)) enablePlugin(plugin); }); }
    public void enablePlugin(Plugin plugin) {
        // Logs and enables even a plugin that is already enabled, though setEnabled then does
        // nothing, and fires no PluginEnableEvent; Bukkit skips an enabled plugin and fires
        // PluginEnableEvent after onEnable.
        plugin.getLogger().info("Enabling " + plugin.getName());
        try { ((JavaPlugin) plugin).setEnabled(true); }
        catch (RuntimeException error) { plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), error); disablePlugin(plugin); }
    }
    /** Fires PluginDisableEvent while the plugin is still enabled, then disables it, its tasks and its handlers. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        callEvent(new PluginDisableEvent(plugin));
        ((JavaPlugin) plugin).setEnabled(false);
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }
    /** Every @EventHandler method taking one event, declared in the listener's class or its superclasses. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers even while the plugin is disabled, where Bukkit throws
        // IllegalPluginAccessException. It also picks up non-public handlers declared in
        // superclasses, which Bukkit leaves out because it only reads the class's own declared
        // methods and the public inherited ones.
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass())
            for (Method method : type.getDeclaredMethods()) {
                EventHandler settings = method.getAnnotation(EventHandler.class);
                if (settings == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        handlers.sort(Comparator.comparing(h -> h.settings.priority()));
    }
    /** LOWEST to MONITOR, skipping disabled plugins and, where asked, cancelled events; a failing handler is logged. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || !handler.plugin.isEnabled()) continue;
            if (handler.settings.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { handler.method.invoke(handler.listener, event); }
            catch (InvocationTargetException error) { handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), error.getCause()); }
            catch (IllegalAccessException error) { throw new IllegalStateException(error); }
        }
    }
}
