/*
 * Uses reflection to extend the Trails plugin so a brush can turn a worn trail block back into the
 * block it was before. When a survival or adventure player walks off a block that Trails has
 * linked, the block's data string is saved in Trails' per-block container under ORIGIN, unless a
 * value is already there. Brushing that block later steps its Trails link chain back through
 * DecayTask, restores the saved data, logs the change to CoreProtect when that plugin is present,
 * and clears the record. Placing or breaking a block also clears its record, so a new block never
 * takes on an old origin.
 */
package com.example.duneterrain;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class TrailsBridge implements Listener {
    /**
     * Shared with Trails' own "w" and "n" keys in the same container; clear removes all three
     * together.
     */
    private static final NamespacedKey ORIGIN =
            new NamespacedKey("dunerealms", "trail_original_data");
    private final Plugin owner;
    private TrailsBridge(Plugin owner) {
        this.owner = owner;
    }
    public static void start(Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(new TrailsBridge(plugin), plugin);
    }
    private Plugin engine() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Trails");
        // Checked on every event, so the handlers do nothing while Trails is missing or disabled.
        return plugin != null && plugin.isEnabled() ? plugin : null;
    }
    private PersistentDataContainer data(Plugin plugin, Block block)
            throws ReflectiveOperationException {
        // The class is loaded through Trails' class loader so it can be reached from this plugin.
        Class<?> type = plugin.getClass().getClassLoader()
                .loadClass("me.ccrama.Trails.customblockdata.CustomBlockData");
        Constructor<?> constructor = type.getConstructor(Block.class, Plugin.class);
        return (PersistentDataContainer) constructor.newInstance(block, plugin);
    }
    static Object nativeListener(Plugin plugin) throws ReflectiveOperationException {
        Class<?> type = plugin.getClass().getClassLoader()
                .loadClass("me.ccrama.Trails.listeners.MoveEventListener");
        try {
            // MethodHandle.invoke throws Throwable, so every failure is wrapped into one checked
            // type for the callers.
            return MethodHandles.publicLookup().findVirtual(plugin.getClass(),
                    "getMoveEventListener", MethodType.methodType(type)).invoke(plugin);
        } catch (Throwable error) {
            throw new ReflectiveOperationException(
                    "Native Trails movement API unavailable", error);
        }
    }
    private Object listener(Plugin plugin) throws ReflectiveOperationException {
        return nativeListener(plugin);
    }
    private Object link(Plugin plugin, Block block) throws ReflectiveOperationException {
        Object controller = listener(plugin);
        // Callers treat a null link as the block not being part of a trail.
        return controller.getClass().getMethod("getLink", Block.class)
                .invoke(controller, block);
    }
    private static boolean player(Player player) {
        // Creative and spectator players neither leave trails nor brush them.
        return player.getGameMode() == GameMode.SURVIVAL
                || player.getGameMode() == GameMode.ADVENTURE;
    }
    private void failure(Exception error) {
        // Only the exception's simple class name is logged.
        owner.getLogger().warning("Native trail brush unavailable: "
                + error.getClass().getSimpleName());
    }
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void step(PlayerMoveEvent event) {
        // Returns unless the player changed block column in X or Z within one world; moving
        // straight up or down, or only turning, leaves the column unchanged.
        if (event.getTo() == null || !player(event.getPlayer()) || event.getPlayer().isFlying()
                || event.getPlayer().isInsideVehicle()
                || event.getFrom().getWorld() != event.getTo().getWorld()
                || event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;
        Plugin plugin = engine();
        if (plugin == null) return;
        // Dropping 0.1 below the feet picks the block being stood on: from y = 64.0 the point is
        // 63.9, which lies in block 63.
        Block block = event.getFrom().clone().subtract(0, .1, 0).getBlock();
        try {
            if (link(plugin, block) == null) return;
            PersistentDataContainer container = data(plugin, block);
            // The first saved value wins, so later passes over the same block never overwrite it.
            if (!container.has(ORIGIN, PersistentDataType.STRING)) {
                container.set(ORIGIN, PersistentDataType.STRING,
                        block.getBlockData().getAsString());
            }
        } catch (ReflectiveOperationException error) {
            failure(error);
        }
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void brush(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK
                || event.getHand() != EquipmentSlot.HAND
                || event.getClickedBlock() == null || event.getItem() == null
                || event.getItem().getType() != Material.BRUSH
                || !player(event.getPlayer())) return;
        Plugin plugin = engine();
        if (plugin == null) return;
        Block target = event.getClickedBlock();
        try {
            PersistentDataContainer container = data(plugin, target);
            String original = container.get(ORIGIN, PersistentDataType.STRING);
            if (original == null) return;
            NamespacedKey wKey = new NamespacedKey(plugin, "w");
            NamespacedKey nKey = new NamespacedKey(plugin, "n");
            if (!container.has(wKey, PersistentDataType.INTEGER)
                    && !container.has(nKey, PersistentDataType.STRING)) return;
            Object linked = link(plugin, target);
            if (linked == null) {
                // A saved origin with no link left is stale, so it is cleared without changing the
                // block.
                clear(plugin, target);
                return;
            }
            BlockData originalData = Bukkit.createBlockData(original);
            Class<?> linkType = linked.getClass();
            Object current = linked;
            Class<?> decay = plugin.getClass().getClassLoader()
                    .loadClass("me.ccrama.Trails.compatibility.DecayTask");
            // Step back through the trail stages, decaying each one in turn.
            for (int i = 0; i < 32; i++) {
                Object previous = linkType.getMethod("getPrevious").invoke(current);
                if (previous == null) break;
                container.set(wKey, PersistentDataType.INTEGER, 0);
                decay.getMethod("decayPath", Block.class, linkType)
                        .invoke(null, target, current);
                current = previous;
            }
            // Restores only when decaying left the block different from the saved data, and only
            // then is a CoreProtect entry written; physics is applied.
            if (!target.getBlockData().matches(originalData)) {
                BlockData oldData = target.getBlockData();
                Material oldMaterial = target.getType();
                target.setBlockData(originalData, true);
                log(event.getPlayer().getName(), target, oldMaterial, oldData,
                        originalData.getMaterial(), originalData);
            }
            clear(plugin, target);
            // Cancelling keeps the brush's normal interaction from also acting on the block.
            event.setCancelled(true);
            event.getPlayer().swingMainHand();
            target.getWorld().playSound(target.getLocation(),
                    Sound.ITEM_BRUSH_BRUSHING_GENERIC, .5f, 1f);
        } catch (ReflectiveOperationException | IllegalArgumentException error) {
            failure(error);
        }
    }
    private void clear(Plugin plugin, Block block) throws ReflectiveOperationException {
        PersistentDataContainer container = data(plugin, block);
        container.remove(ORIGIN);
        container.remove(new NamespacedKey(plugin, "w"));
        container.remove(new NamespacedKey(plugin, "n"));
    }
    private void log(
            String player,
            Block block,
            Material oldMaterial,
            BlockData oldData,
            Material newMaterial,
            BlockData newData
    ) {
        Plugin coreProtect = Bukkit.getPluginManager().getPlugin("CoreProtect");
        if (coreProtect == null || !coreProtect.isEnabled()) return;
        try {
            Object api = coreProtect.getClass().getMethod("getAPI").invoke(coreProtect);
            // Logged as a removal of the old block followed by a placement of the restored one by
            // the brushing player.
            api.getClass().getMethod("logRemoval", String.class, Location.class,
                            Material.class, BlockData.class)
                    .invoke(api, player, block.getLocation(), oldMaterial, oldData);
            api.getClass().getMethod("logPlacement", String.class, Location.class,
                            Material.class, BlockData.class)
                    .invoke(api, player, block.getLocation(), newMaterial, newData);
        } catch (ReflectiveOperationException unavailable) {
            // Logging problems only warn; the restored block stays in place.
            owner.getLogger().warning("Trail brush CoreProtect logging unavailable");
        }
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void placed(BlockPlaceEvent event) {
        Plugin plugin = engine();
        if (plugin == null) return;
        try {
            clear(plugin, event.getBlock());
        } catch (ReflectiveOperationException error) {
            failure(error);
        }
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void broken(BlockBreakEvent event) {
        Plugin plugin = engine();
        if (plugin == null) return;
        try {
            clear(plugin, event.getBlock());
        } catch (ReflectiveOperationException error) {
            failure(error);
        }
    }
}
