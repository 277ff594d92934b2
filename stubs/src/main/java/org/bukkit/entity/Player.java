/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player the driver of the stand-in server joins; what it is sent is kept in getMessages. */
public class Player extends HumanEntity implements AnimalTamer {
    private final String name; private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> messages = new ArrayList<>(); private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView view;
    public Player(String name) { super(EntityType.PLAYER, 20, 0.1); this.name = name; }
    @Override public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    /** Nobody flies or rides here. */
    public boolean isFlying() { return false; }
    public boolean isInsideVehicle() { return false; }
    /**
     * This does nothing here; on the server it plays the hand-swing animation to nearby players.
     */
    public void swingMainHand() {}
    public void sendMessage(String message) { messages.add(message); }
    public List<String> getMessages() { return messages; }
    /** Opening a view first closes the one that is open. */
    public InventoryView openInventory(Inventory top) { closeInventory(); return view = new InventoryView(this, top, inventory); }
    public InventoryView getOpenInventory() { return view; }
    public void closeInventory() { if (view == null) return; InventoryView closing = view; view = null; Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing)); }
}
