/*
 * Supplies the generator, biome provider and block populators for the accepted planet worlds, and
 * runs Arrakis gameplay on top of that terrain: spice blow vents that detonate when touched, and a
 * personal loot cache in each sietch for every player. onEnable registers listeners and checks the
 * configured planet, Paper asks getDefaultWorldGenerator and getDefaultBiomeProvider for each
 * world's generator, and onServerLoad creates or checks the world and sets its spawn. The
 * generator, the populators and the spice blow trigger all use the same mix64 hash and grid-cell
 * anchor formula, so they agree on where features sit without keeping any record of them.
 * openSietchLoot links a player's open cache menu to their click, drag and close events.
 */
package com.example.duneterrain;

import io.papermc.paper.event.entity.EntityMoveEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class DuneTerrain extends JavaPlugin implements Listener {
    /**
     * Accepted planet ids. The generator, the biome provider and onEnable each lower-case the
     * configured id before checking it against this list.
     */
    private static final String[] PLANETS = {"arrakis", "giedi_prime", "kaitain", "caladan", "sigma_draconis_iv"};
    /**
     * Assigned in onEnable. placePersonalChest writes it onto generated chests and
     * onSietchChestOpen reads it, so it has to be set before any chunk is populated or any chest
     * is clicked.
     */
    private NamespacedKey sietchLootIdKey;
    /**
     * Keyed by player UUID. An entry exists from the moment a cache menu opens until that menu
     * closes. The click, drag and close handlers compare inventories by identity against this
     * entry, so they only act on this plugin's menu.
     */
    private final Map<UUID, PersonalLoot> openSietchLoot = new HashMap<>();
    /**
     * ArrakisEcology.bloom always runs. The DuneCore announcement is optional: it is skipped when
     * that plugin is missing or disabled, and any reflection failure is logged as a warning
     * instead of being thrown. An exception thrown inside the invoked method arrives wrapped in
     * InvocationTargetException, which this catch also handles.
     */
    public void announceSpiceBloom(Location location) {
        ArrakisEcology.bloom(this, location);
        Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
        if (core == null || !core.isEnabled()) return;
        try {
            // The id depends only on the world UID and the block position, so announcing the same
            // spot twice gives the same id, for example "bloom:<uid>:10:70:-5".
            String id = "bloom:" + location.getWorld().getUID() + ":" + location.getBlockX()
                    + ":" + location.getBlockY() + ":" + location.getBlockZ();
            // getMethod only finds a public method whose parameters are exactly (String, Location,
            // String).
            core.getClass().getMethod("announceArrakisEvent", String.class, Location.class, String.class)
                    .invoke(core, "spicebloom", location, id);
        } catch (ReflectiveOperationException ex) {
            getLogger().warning("Spice bloom announcement failed: " + ex.getMessage());
        }
    }

    @EventHandler
    public void onBloomChunkLoad(ChunkLoadEvent event) {
        // Only the world named arrakis is scanned, with the name compared case-insensitively.
        if (!event.getWorld().getName().equalsIgnoreCase("arrakis")) return;
        Chunk chunk = event.getChunk();
        // The scan is deferred to a scheduled task instead of running inside the load event. The
        // chunk may unload before the task runs, which is why inspectBlooms checks isLoaded first.
        Bukkit.getScheduler().runTask(this, () -> inspectBlooms(chunk));
    }

    /**
     * Checks all 256 columns. A column whose top block and the block beneath it are both magma
     * counts as a vent. SpiceBlowPopulator builds exactly that shape at a vent's centre: one magma
     * block on top of a magma pad.
     */
    private void inspectBlooms(Chunk chunk) {
        World world = chunk.getWorld();
        if (!chunk.isLoaded()) return;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            int wx = chunk.getX() * 16 + x, wz = chunk.getZ() * 16 + z;
            // Skips columns whose highest block is at or below the world floor, which is what an
            // empty column reports.
            int y = world.getHighestBlockYAt(wx, wz); if (y <= world.getMinHeight()) continue;
            if (chunk.getBlock(x, y, z).getType() == Material.MAGMA_BLOCK
                    && chunk.getBlock(x, y - 1, z).getType() == Material.MAGMA_BLOCK)
                announceSpiceBloom(new Location(world, wx, y, wz));
        }
    }
    /**
     * Searches the 3x3x3 box around the touched magma block for a vent centre. The candidate top
     * block and the block below it must both be magma, and the whole 3x3 layer under the top must
     * be magma too. It returns the top block, or null if nothing in the box matches. Because of
     * this, touching any pad block or the cap block finds the centre.
     */
    private Block findSpiceBlowCenter(Block touched) {
        World world = touched.getWorld();
        for (int cx = touched.getX() - 1; cx <= touched.getX() + 1; cx++)
            for (int cz = touched.getZ() - 1; cz <= touched.getZ() + 1; cz++)
                for (int topY = touched.getY() - 1; topY <= touched.getY() + 1; topY++) {
                    if (world.getBlockAt(cx, topY, cz).getType() != Material.MAGMA_BLOCK
                            || world.getBlockAt(cx, topY - 1, cz).getType() != Material.MAGMA_BLOCK) continue;
                    boolean patch = true;
                    // The break only leaves the dz loop. Clearing patch is what stops the dx loop
                    // as well.
                    for (int dx = -1; dx <= 1 && patch; dx++) for (int dz = -1; dz <= 1; dz++)
                        if (world.getBlockAt(cx + dx, topY - 1, cz + dz).getType() != Material.MAGMA_BLOCK)
                        { patch = false; break; }
                    if (patch) return world.getBlockAt(cx, topY, cz);
                }
        return null;
    }

    /**
     * After a vent detonates, its centre becomes glowstone, so a second call on the same centre
     * returns at this first check. The pad is replaced with air and the centre with glowstone
     * using physics off, so neighbouring blocks are not updated.
     */
    private void detonateSpiceBlow(Block center) {
        if (center.getType() != Material.MAGMA_BLOCK) return;
        World world = center.getWorld(); int x = center.getX(), z = center.getZ(), baseY = center.getY() - 1;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            world.getBlockAt(x + dx, baseY, z + dz).setType(Material.AIR, false);
        center.setType(Material.GLOWSTONE, false);
        world.playSound(center.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.7f);
        world.spawnParticle(Particle.EXPLOSION, center.getLocation().add(0.5, 0.5, 0.5), 1);
        // The deposit count is the target value divided by the unit price, rounded up: 15000 / 15
        // gives 1000. If DuneEss is loaded as a JavaPlugin, its currency.spice-price replaces the
        // unit price. With a price of 20, the count becomes ceil(750) = 750. Both numbers are
        // clamped to at least 1, so the division can't be by zero.
        String path = "spice-blow."; int targetValue = Math.max(1, getConfig().getInt(path + "target-value", 15000));
        int unitPrice = Math.max(1, getConfig().getInt(path + "unit-price", 15)); Plugin economy = Bukkit.getPluginManager().getPlugin("DuneEss");
        if (economy instanceof JavaPlugin economyPlugin) unitPrice = Math.max(1, economyPlugin.getConfig().getInt("currency.spice-price", unitPrice));
        // The radius is never below 12. The default of 24 covers a disk of about π·24² ≈ 1810
        // columns. Only columns whose top block is sand or red sand become candidates.
        int targetDeposits = (int) Math.ceil((double) targetValue / unitPrice); int radius = Math.max(12, getConfig().getInt(path + "radius", 24));
        List<Block> candidates = new ArrayList<>();
        for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
            if (dx*dx+dz*dz > radius*radius) continue; int bx=x+dx, bz=z+dz, surfaceY=world.getHighestBlockYAt(bx,bz);
            Material surface=world.getBlockAt(bx,surfaceY,bz).getType();
            if (surface == Material.SAND || surface == Material.RED_SAND) candidates.add(world.getBlockAt(bx,surfaceY,bz));
        }
        // Candidates are sorted by a hash of their coordinates, the world seed and SALT. This
        // spreads the chosen subset across the disk in a repeatable order instead of filling it
        // row by row from the loop. The same vent in the same world always picks the same blocks.
        candidates.sort(Comparator.comparingLong(block -> mix64(block.getX()*-7046029254386353131L^block.getZ()*-4417276706812531889L^world.getSeed()^SpiceBlowPopulator.SALT)));
        // Stops at the target count. If there are fewer sand candidates than the target, every
        // candidate is used, and placed then reports the smaller number.
        int placed=0; for (Block block : candidates) { if (placed>=targetDeposits) break; block.setType(Material.SUSPICIOUS_SAND,false); placed++; }
        announceSpiceBloom(center.getLocation());
        for (Player player : world.getPlayers())
            player.sendMessage(ChatColor.GOLD + "A spice blow erupted at X " + x + ", Y " + center.getY()
                    + ", Z " + z + " on Arrakis! " + placed + " deposits surfaced.");
        getLogger().info("Spice blow at " + x + ", " + z + " deployed " + placed + " spice deposits (target value "
                + targetValue + " Solaris).");
    }

    /**
     * Handles main-hand right clicks on a chest that carries a sietch id. Cancelling the event
     * means the chest's own inventory is never shown. Each click builds a new 27-slot menu with a
     * fixed set of loot: 64 + 64 + 64 + 58 = 250 spice, a full enchanted gold armour set, planks
     * and bread. Claims are recorded per player and per id in the player's persistent data. The
     * claim is only written on close, by onSietchLootClose.
     */
    @EventHandler public void onSietchChestOpen(PlayerInteractEvent event) { if (event.getAction()!=Action.RIGHT_CLICK_BLOCK || event.getClickedBlock()==null) return; if (event.getHand()!=EquipmentSlot.HAND) return; BlockState state=event.getClickedBlock().getState(); if (!(state instanceof Chest chest)) return; String id=chest.getPersistentDataContainer().get(sietchLootIdKey,PersistentDataType.STRING); if (id==null) return; event.setCancelled(true); Player player=event.getPlayer(); NamespacedKey claimedKey=new NamespacedKey(this,"sietch_claim_"+id); if (player.getPersistentDataContainer().has(claimedKey,PersistentDataType.BYTE)) { player.sendMessage(ChatColor.YELLOW+"You have already claimed this sietch cache."); return; } Inventory inventory=Bukkit.createInventory(null,27,ChatColor.DARK_GRAY+"Sietch Cache"); addLoot(inventory,spiceItem(64)); addLoot(inventory,spiceItem(64)); addLoot(inventory,spiceItem(64)); addLoot(inventory,spiceItem(58)); addLoot(inventory,enchantedGold(Material.GOLDEN_HELMET)); addLoot(inventory,enchantedGold(Material.GOLDEN_CHESTPLATE)); addLoot(inventory,enchantedGold(Material.GOLDEN_LEGGINGS)); addLoot(inventory,enchantedGold(Material.GOLDEN_BOOTS)); addLoot(inventory,new ItemStack(Material.OAK_PLANKS,32)); addLoot(inventory,new ItemStack(Material.BREAD,16)); openSietchLoot.put(player.getUniqueId(),new PersonalLoot(inventory,id)); player.openInventory(inventory); player.sendMessage(ChatColor.GOLD+"This personal cache contains supplies for you."); }
    /**
     * Acts only on clicks inside the cache menu itself, so clicks in the player's own inventory
     * behave normally. The vanilla move is cancelled. A clone of the stack goes into the player's
     * inventory, and the slot is cleared, or refilled with whatever did not fit.
     */
    @EventHandler public void onSietchLootClick(InventoryClickEvent event) { if (!(event.getWhoClicked() instanceof Player player)) return; PersonalLoot loot=openSietchLoot.get(player.getUniqueId()); if (loot==null || event.getView().getTopInventory()!=loot.inventory()) return; if (event.getClickedInventory()!=loot.inventory()) return; event.setCancelled(true); ItemStack item=event.getCurrentItem(); if (item==null || item.getType().isAir()) return; Map<Integer,ItemStack> leftovers=player.getInventory().addItem(item.clone()); if (leftovers.isEmpty()) loot.inventory().setItem(event.getSlot(),null); else { loot.inventory().setItem(event.getSlot(),leftovers.values().iterator().next()); player.sendMessage(ChatColor.RED+"Your inventory only had room for part of that stack."); } }
    /**
     * Cancels every drag while the cache menu is the top inventory. Otherwise a drag could move
     * stacks past the click handler.
     */
    @EventHandler public void onSietchLootDrag(InventoryDragEvent event) { if (!(event.getWhoClicked() instanceof Player player)) return; PersonalLoot loot=openSietchLoot.get(player.getUniqueId()); if (loot!=null && event.getView().getTopInventory()==loot.inventory()) event.setCancelled(true); }
    /**
     * The map entry is removed first. Any items still in the cache are then given to the player,
     * and overflow is dropped at their feet. Finally the claim flag is set, so closing early still
     * hands over the whole cache, and the cache can't be claimed again.
     */
    @EventHandler public void onSietchLootClose(InventoryCloseEvent event) { if (!(event.getPlayer() instanceof Player player)) return; PersonalLoot loot=openSietchLoot.get(player.getUniqueId()); if (loot==null || event.getView().getTopInventory()!=loot.inventory()) return; openSietchLoot.remove(player.getUniqueId()); for (ItemStack item : loot.inventory().getContents()) if (item != null && !item.getType().isAir()) { player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(),left)); } player.getPersistentDataContainer().set(new NamespacedKey(this,"sietch_claim_"+loot.id()),PersistentDataType.BYTE,(byte)1);} 
    /**
     * Puts the item in the first empty slot. If every slot is full, the item is not added. The ten
     * stacks added on open fit easily in 27 slots.
     */
    private static void addLoot(Inventory inventory, ItemStack item) { for (int slot = 0; slot < inventory.getSize(); slot++) if (inventory.getItem(slot) == null) { inventory.setItem(slot,item); return; } }
    /**
     * Builds spice as orange dye with a gold display name and the dunerealms:item tag set to
     * "spice". The tag is what identifies the stack, not its material.
     */
    static ItemStack spiceItem(int amount) { ItemStack item=new ItemStack(Material.ORANGE_DYE,amount); ItemMeta meta=item.getItemMeta(); meta.setDisplayName(ChatColor.GOLD+"Melange Spice"); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms","item"),PersistentDataType.STRING,"spice"); item.setItemMeta(meta); return item; }
    /**
     * Adds Protection II and Unbreaking II. The true argument lets addEnchant ignore the usual
     * level limits.
     */
    private static ItemStack enchantedGold(Material material) { ItemStack item=new ItemStack(material); ItemMeta meta=item.getItemMeta(); meta.addEnchant(Enchantment.PROTECTION,2,true); meta.addEnchant(Enchantment.UNBREAKING,2,true); item.setItemMeta(meta); return item; }

    /**
     * Paper calls this for worlds that name this plugin as their generator. The id is the text
     * after the colon in that setting. A missing or blank id falls back to server.planet.
     * Returning null for an unknown or disabled planet means this plugin supplies no generator for
     * that world.
     */
    @Override public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        String planet = id == null || id.isBlank() ? getConfig().getString("server.planet", "arrakis") : id;
        planet = planet.toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) {
            getLogger().severe("Invalid generator planet '" + planet + "' for world '" + worldName + "'.");
            return null;
        }
        if (!getConfig().getBoolean("planets." + planet + ".enabled", true)) {
            getLogger().severe("Generator planet '" + planet + "' is disabled in config.yml.");
            return null;
        }
        return new PlanetChunkGenerator(this, planet);
    }

    /**
     * Uses the same planet resolution as the generator, but has no enabled check.
     */
    @Override public BiomeProvider getDefaultBiomeProvider(String worldName, String id) {
        String planet = id == null || id.isBlank() ? getConfig().getString("server.planet", "arrakis") : id;
        planet = planet.toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) { getLogger().severe("Invalid biome-provider planet '" + planet + "' for world '" + worldName + "'."); return null; }
        return new PlanetBiomeProvider(this, planet);
    }

    /**
     * saveDefaultConfig runs after the helper start calls, and before any config reads in this
     * method. Each of the three exit paths runs StarterRepairDrops.start, including the two that
     * disable the plugin.
     */
    @Override public void onEnable() {
        PlanetSoil.start(this);
        TrailsBridge.start(this);
        Bukkit.getPluginManager().registerEvents(new NativePlants(), this);
        ArrakisEcology.start(this);
        saveDefaultConfig();
        String formations = "planets.arrakis.darkstone-islands.";
        // Migration: only when both radii still hold exactly 10 and 18 are they raised to 45 and
        // 55 and saved. Any other custom values are left alone.
        if (getConfig().getInt(formations + "min-radius") == 10
                && getConfig().getInt(formations + "max-radius") == 18) {
            getConfig().set(formations + "min-radius", 45);
            getConfig().set(formations + "max-radius", 55);
            saveConfig();
            getLogger().info("Upgraded default Arrakis rock formations to about "
                    + "100 blocks across in new chunks.");
        }
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new DenseSpice(this), this);
        getServer().getPluginManager().registerEvents(new HarkonnenFortress(this), this);
        // The key is created here, after this class is registered as a listener but still inside
        // onEnable.
        sietchLootIdKey=new NamespacedKey(this,"sietch-loot-id");

        // Validates the planet that onServerLoad will create. An unknown id disables the plugin
        // and lists the valid choices.
        String planet = getConfig().getString("server.planet", "arrakis").toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) {
            getLogger().severe("Invalid server.planet '" + planet + "'. Choose one of: "
                    + String.join(", ", PLANETS));
            getServer().getPluginManager().disablePlugin(this);
            StarterRepairDrops.start(this);
            return;
        }

        if (!getConfig().getBoolean("planets." + planet + ".enabled", true)) {
            getLogger().severe("Planet '" + planet + "' is disabled in config.yml.");
            getServer().getPluginManager().disablePlugin(this);
            StarterRepairDrops.start(this);
            return;
        }

        getLogger().info("DuneTerrain registered the " + planet
                + " generator. World setup will run after Paper finishes loading worlds.");
        StarterRepairDrops.start(this);
    }

    /**
     * ServerLoadEvent fires after the startup worlds have loaded. Arrakis chunks that were loaded
     * earlier will not raise another ChunkLoadEvent, so each one is queued for a bloom scan here.
     */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        World arrakis = Bukkit.getWorld("arrakis");
        if (arrakis != null) {
            for (Chunk chunk : arrakis.getLoadedChunks()) {
                Bukkit.getScheduler().runTask(this, () -> inspectBlooms(chunk));
            }
        }
        String planet = getConfig().getString("server.planet", "arrakis").toLowerCase(Locale.ROOT);
        World world = Bukkit.getWorld(planet);
        if (world == null) {
            // The folder check must happen before createWorld, because createWorld creates the
            // folder for a new world. This decides which of the two log messages is printed.
            File worldFolder = new File(getServer().getWorldContainer(), planet);
            boolean existingWorld = worldFolder.isDirectory();
            // createWorld loads the existing folder or generates a new world. Only the generator
            // is passed, so the biome provider comes from the generator's getDefaultBiomeProvider.
            world = Bukkit.createWorld(new WorldCreator(planet)
                    .environment(World.Environment.NORMAL)
                    .generator(new PlanetChunkGenerator(this, planet)));
            if (world == null) {
                getLogger().severe("Could not create or load world '" + planet + "'.");
                return;
            }
            if (existingWorld) {
                getLogger().warning("Loaded existing world '" + planet + "'. "
                        + "Existing chunks remain unchanged; move the world folder after backing it up "
                        + "to regenerate terrain.");
            } else {
                getLogger().info("Created world '" + planet + "' with DuneTerrain.");
            }
        } else if (!(world.getGenerator() instanceof PlanetChunkGenerator)) {
            getLogger().severe("World '" + planet + "' was loaded without DuneTerrain's generator. "
                    + "Configure bukkit.yml worlds." + planet + ".generator: DuneTerrain:" + planet
                    + " and worlds." + planet + ".biome-provider: DuneTerrain:" + planet + ". "
                    + "Existing chunks remain unchanged.");
        } else {
            getLogger().info("World '" + planet + "' was loaded with DuneTerrain's configured generator.");
        }
        // The daylight cycle is frozen only on arrakis. The start time is 18000 ticks (midnight)
        // on giedi_prime and 6000 (noon) on every other planet.
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, !planet.equals("arrakis"));
        world.setTime(planet.equals("giedi_prime") ? 18000L : 6000L);
        setupPlanetSpawn(world, planet);
    }

    /**
     * Spawn coordinates come from the planet's config section, 0,0 by default. x >> 4 turns block
     * coordinates into chunk coordinates; for example x = -1 gives chunk -1. The chunk is loaded
     * with generate set to true, so the height lookups see generated terrain.
     */
    private void setupPlanetSpawn(World world, String planet) {
        String path = "planets." + planet + ".spawn.";
        int x = getConfig().getInt(path + "x", 0);
        int z = getConfig().getInt(path + "z", 0);
        world.getChunkAt(x >> 4, z >> 4).load(true);
        Location spawn = findSafeSpawn(world, x, z);
        world.setSpawnLocation(spawn);
    }

    /**
     * Searches square rings of growing radius, from 0 to 12, which covers a 25x25 area. It returns
     * the first column with solid, non-hazardous ground and no liquid in the two blocks above, and
     * the spawn is placed at the block centre one above that ground. If nothing qualifies, it
     * falls back to the top of the starting column, never lower than two blocks above the world
     * floor.
     */
    private Location findSafeSpawn(World world, int x, int z) {
        for (int radius = 0; radius <= 12; radius++)
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    // For radius > 0, points that lie strictly inside the ring are skipped. Each
                    // radius therefore only visits its outer border, and inner columns are not
                    // tested again.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int bx = x + dx, bz = z + dz, y = world.getHighestBlockYAt(bx, bz);
                    Material ground = world.getBlockAt(bx, y, bz).getType();
                    if (!ground.isSolid() || ground == Material.MAGMA_BLOCK
                            || ground == Material.CACTUS || ground == Material.POWDER_SNOW) continue;
                    if (world.getBlockAt(bx, y + 1, bz).isLiquid()
                            || world.getBlockAt(bx, y + 2, bz).isLiquid()) continue;
                    return new Location(world, bx + 0.5, y + 1, bz + 0.5);
                }
        int y = Math.max(world.getMinHeight() + 2, world.getHighestBlockYAt(x, z) + 1);
        return new Location(world, x + 0.5, y, z + 0.5);
    }

    /**
     * Links a player's open cache menu to the sietch id that becomes their claim key on close.
     */
    private record PersonalLoot(Inventory inventory, String id) {}
    /**
     * Mixes the input with three xor-shift steps and two odd multipliers. Equal inputs always give
     * equal outputs, which lets terrain, populators and the spice blow trigger recompute the same
     * pseudo-random choices independently.
     */
    private static long mix64(long value) { value=(value^(value>>>30))*-4658895280553007687L; value=(value^(value>>>27))*-7723592293110705685L; return value^(value>>>31); }
    // True when (x, z) is the anchor block the spice blow populator picks for its grid cell.
    static boolean generatedSpiceBlow(int x,int z,int spacing){long cx=Math.floorDiv(x,spacing),cz=Math.floorDiv(z,spacing);long h1=mix64(cx*-7046029254386353131L^cz*-4417276706812531889L^SpiceBlowPopulator.SALT);long h2=mix64(cz*1609587929392839161L^cx*-8796714831421723037L^~SpiceBlowPopulator.SALT);return x==cx*spacing+8+Math.floorMod(h1,spacing-16)&&z==cz*spacing+8+Math.floorMod(h2,spacing-16);}
    /**
     * Paper's move event for non-player entities. hasChangedBlock ignores movement within a single
     * block. No actor is passed, so entities can detonate vents but never earn the milestone.
     */
    @EventHandler public void onSpiceBlowEntityMove(EntityMoveEvent event) { if (event.hasChangedBlock() && event.getTo()!=null) triggerSpiceBlowAt(event.getTo(),null); }
    /**
     * Reacts only when the player's block coordinates change. Cancelled moves are ignored.
     */
    @EventHandler(ignoreCancelled=true) public void onSpiceBlowPlayerMove(PlayerMoveEvent event) { if (event.getTo()!=null && (event.getFrom().getBlockX()!=event.getTo().getBlockX()||event.getFrom().getBlockY()!=event.getTo().getBlockY()||event.getFrom().getBlockZ()!=event.getTo().getBlockZ())) triggerSpiceBlowAt(event.getTo(),event.getPlayer()); }
    /**
     * Only arrows and tridents count. A block hit uses the block's position; an entity hit uses
     * the struck entity's position. The actor is the shooter only if the shooter is a player.
     */
    @EventHandler public void onSpiceBlowProjectile(ProjectileHitEvent event) { if (!(event.getEntity() instanceof Arrow) && !(event.getEntity() instanceof Trident)) return; Player actor=event.getEntity().getShooter() instanceof Player p?p:null; if (event.getHitBlock()!=null) triggerSpiceBlowAt(event.getHitBlock().getLocation(),actor); else if (event.getHitEntity()!=null) triggerSpiceBlowAt(event.getHitEntity().getLocation(),actor); }
    /**
     * Looks for magma in a 3x3 area at the location's level and one below. Each magma block leads
     * to its vent centre, which is then detonated. The milestone needs a player actor, a centre
     * that is the generated anchor for its spice blow cell (using the same spacing, clamped to at
     * least 256, as the populator), and a centre that actually became glowstone. The reference
     * UUID is name-based on the world UID and x:z, so it is the same for the same vent. Once
     * detonated, the pad is gone, so other magma in the same scan can't find that vent again.
     */
    private void triggerSpiceBlowAt(Location location, Player actor){ if(location==null||location.getWorld()==null||!location.getWorld().getName().equalsIgnoreCase("arrakis"))return; int x=location.getBlockX(),y=location.getBlockY(),z=location.getBlockZ(); for(int dy=-1;dy<=0;dy++)for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++){Block b=location.getWorld().getBlockAt(x+dx,y+dy,z+dz); if(b.getType()!=Material.MAGMA_BLOCK)continue; Block center=findSpiceBlowCenter(b); if(center==null)continue; detonateSpiceBlow(center); if(actor!=null&&generatedSpiceBlow(center.getX(),center.getZ(),Math.max(256,getConfig().getInt("spice-blow.spacing",2000)))&&center.getType()==Material.GLOWSTONE){UUID reference=UUID.nameUUIDFromBytes((center.getWorld().getUID()+":"+center.getX()+":"+center.getZ()).getBytes(StandardCharsets.UTF_8));FaunaProof.milestone(actor,"husbandry_spice_blow",reference);}}
    }
    /**
     * formationGround caches the ground height of each formation, because computing it for every
     * chunk would repeat the same work. It is a concurrent map because generation callbacks can
     * run on several worker threads at once.
     */
    private static class PlanetChunkGenerator extends ChunkGenerator {
        private final DuneTerrain plugin; private final String planet; private final ConcurrentHashMap<GroundKey,Integer> formationGround = new ConcurrentHashMap<>();
        PlanetChunkGenerator(DuneTerrain plugin, String planet) { this.plugin = plugin; this.planet = planet; }
        /**
         * Populators are attached only when both the planet and the world name are arrakis. Other
         * worlds get an empty list.
         */
        @Override public List<BlockPopulator> getDefaultPopulators(World world) { return planet.equals("arrakis") && world.getName().equalsIgnoreCase("arrakis") ? List.of(new SietchPopulator(plugin), new SpiceBlowPopulator(plugin), new DesertVillages(plugin), new HarkonnenFortress(plugin)) : List.of(); }
        /**
         * Temperate planets are generated entirely by TemperateLandscape, then get ores. Other
         * planets use a two-wave height formula. Each column is bedrock at the floor, core rock up
         * to h-4, three filler blocks and a surface block at h. At gx = gz = 0 both sines are 0,
         * so h equals baseHeight. The heights array records each surface so later feature passes
         * can build on it.
         */
        @Override public void generateNoise(WorldInfo world, Random random, int chunkX, int chunkZ, ChunkData data) {
            String path = "planets." + planet + ".";
            int minY = world.getMinHeight(), maxY = world.getMaxHeight() - 1;
            if (TemperateLandscape.enabled(planet)) { TemperateLandscape.generate(world, random, chunkX, chunkZ, data, planet); placeOres(data, random, path, minY, maxY); return; }
            int baseHeight = plugin.getConfig().getInt(path + "terrain.base-height", 68);
            double variation = plugin.getConfig().getDouble(path + "terrain.height-variation", 8.0);
            double scale = Math.max(0.001, plugin.getConfig().getDouble(path + "terrain.noise-scale", 0.02));
            int waterLevel = plugin.getConfig().getInt(path + "water.level", 63);
            Material surface = configuredMaterial(path + "surface", Material.GRASS_BLOCK);
            Material filler = configuredMaterial(path + "filler", Material.DIRT);
            Material core = planet.equals("giedi_prime") || planet.equals("sigma_draconis_iv")
                    ? Material.DEEPSLATE : Material.STONE;

            double flowers = Math.max(0, plugin.getConfig().getDouble(path + "vegetation.flowers-per-chunk", 0));
            double treeChance = Math.max(0, plugin.getConfig().getDouble(path + "vegetation.tree-chance", 0));
            int[][] heights = new int[16][16];
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                int gx = chunkX * 16 + x, gz = chunkZ * 16 + z;
                double n = Math.sin(gx * scale) * Math.cos(gz * scale * 1.13)
                        + Math.sin(gx * scale * 2.7 + gz * scale * 1.45) * 0.35;
                // Heights are clamped to between 8 blocks above the floor and 8 blocks below the
                // top, which leaves room for bedrock and filler below and for trees above.
                int h = Math.max(minY + 8, Math.min(maxY - 8, baseHeight + (int) Math.round(n * variation)));
                heights[x][z] = h;
                data.setBlock(x, minY, z, Material.BEDROCK);
                for (int y = minY + 1; y < h - 3; y++) data.setBlock(x, y, z, core);
                for (int y = h - 3; y < h; y++) data.setBlock(x, y, z, filler);
                data.setBlock(x, h, z, surface);

                // A pool forms when the column is below water level and the pool wave exceeds 0.72
                // − coverage × 0.75. With the default coverage of 0.18, the threshold is 0.585.
                // Water fills from just above the surface up to the water level.
                if (plugin.getConfig().getBoolean(path + "water.swamp-pools", false) && h < waterLevel) {
                    double poolNoise = Math.sin(gx * 0.035) * Math.cos(gz * 0.031);
                    double coverage = Math.max(0, Math.min(1, plugin.getConfig().getDouble(path + "water.coverage", 0.18)));
                    if (poolNoise > 0.72 - coverage * 0.75)
                        for (int y = h + 1; y <= Math.min(waterLevel, maxY); y++) data.setBlock(x, y, z, Material.WATER);
                }

                // Each column has a flowers/256 chance, so flowers-per-chunk is the expected
                // number of flowers per chunk. For example, 8 gives a 1 in 32 chance per column.
                if (flowers > 0 && surface == Material.GRASS_BLOCK && random.nextDouble() < Math.min(1, flowers / 256.0)) {
                    Material[] flowerTypes = {Material.POPPY, Material.DANDELION, Material.CORNFLOWER, Material.AZURE_BLUET, Material.ALLIUM, Material.OXEYE_DAISY};
                    data.setBlock(x, h + 1, z, flowerTypes[random.nextInt(flowerTypes.length)]);
                }

                // Trees are only started in columns 3 to 12. The canopy, at most radius 2, then
                // stays inside this chunk.
                if (plugin.getConfig().getBoolean(path + "vegetation.trees", false)
                        && (surface == Material.GRASS_BLOCK || surface == Material.DIRT
                        || surface == Material.COARSE_DIRT) && h >= waterLevel
                        && random.nextDouble() < treeChance && x >= 3 && x <= 12 && z >= 3 && z <= 12)
                    placeJungleTree(data, x, h + 1, z, random, maxY);
            }
            // The order matters. The oasis tree reads the original heights. placeDarkstoneIsland
            // then raises heights, so the spice deposits, spice patches and dense spice terracotta
            // that follow all land on the raised surface.
            boolean arrakisWorld = planet.equals("arrakis") && world.getName().equalsIgnoreCase("arrakis");
            if (arrakisWorld) placeOasisTree(data, chunkX, chunkZ, heights, minY, maxY);
            if (arrakisWorld) { placeDarkstoneIsland(data, chunkX, chunkZ, heights, minY, maxY); placeSpiceDeposits(data, heights, random, minY, maxY); placeRandomSpicePatch(data, chunkX, chunkZ, heights); if (plugin.getConfig().getBoolean("dense-spice.enabled", true)) { int spacing=Math.max(128,plugin.getConfig().getInt("dense-spice.spacing",512)); for(int x=0;x<16;x++)for(int z=0;z<16;z++) if(DenseSpice.contains(world.getSeed(),chunkX*16+x,chunkZ*16+z,spacing)) data.setBlock(x,heights[x][z],z,Material.ORANGE_TERRACOTTA); } }
            placeOres(data, random, path, minY, maxY);
        }

        @Override public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return new PlanetBiomeProvider(plugin, planet); }
        /**
         * Places at most one oasis tree per grid cell, and only in the chunk that contains the
         * cell's anchor. The anchor must have sand directly below it and room for the trunk plus
         * three blocks. Leaves form six layers from height-3 to height+2 with radius 3, shrinking
         * to 2 for the top two layers. Some corners are skipped by a fixed coordinate formula, so
         * the result is repeatable. Leaves are persistent so they don't decay, only fill air, and
         * are clipped to this chunk.
         */
        private void placeOasisTree(ChunkData data, int chunkX, int chunkZ, int[][] heights, int minY, int maxY) { String path = "planets.arrakis.oasis-trees."; if (!plugin.getConfig().getBoolean(path+"enabled",true)) return; int spacing=Math.max(64,plugin.getConfig().getInt(path+"spacing",300)); long[] anchor=gridAnchor(chunkX,chunkZ,spacing,5710937376878252613L); if(Math.floorDiv(anchor[0],16)!=chunkX||Math.floorDiv(anchor[1],16)!=chunkZ) return; int x=Math.floorMod(anchor[0],16),z=Math.floorMod(anchor[1],16),y=heights[x][z]+1,height=Math.max(4,plugin.getConfig().getInt(path+"trunk-height",7)); if(y+height+3>=maxY||data.getType(x,y-1,z)!=Material.SAND) return; for(int dy=0;dy<height;dy++) data.setBlock(x,y+dy,z,Material.OAK_LOG); for(int dy=height-3;dy<=height+2;dy++){int radius=dy>=height+1?2:3; for(int dx=-radius;dx<=radius;dx++)for(int dz=-radius;dz<=radius;dz++){ if(Math.abs(dx)==radius&&Math.abs(dz)==radius&&Math.floorMod(dx*31+dz*17,3)==0)continue; int lx=x+dx, lz=z+dz, ly=y+dy; if(lx<0||lx>=16||lz<0||lz>=16||ly>=maxY||!data.getType(lx,ly,lz).isAir())continue; Leaves leaves=(Leaves)Bukkit.createBlockData(Material.OAK_LEAVES); leaves.setPersistent(true); data.setBlock(lx,ly,lz,leaves); }} }

        /**
         * Finds the cell from the chunk's centre block, then offsets the anchor by 8 + hash mod
         * (spacing − 16), so it sits between 8 and spacing−9 blocks into the cell. For example,
         * with spacing 300 and an h1 remainder of 100, x = cellX·300 + 108. The Long.MIN_VALUE
         * pair is a sentinel: dividing it by 16 can't give an int chunk coordinate, so callers
         * reject it.
         */
        private long[] gridAnchor(int chunkX, int chunkZ, int spacing, long salt) { int centerX = chunkX * 16 + 8, centerZ = chunkZ * 16 + 8; long cellX = Math.floorDiv(centerX, spacing), cellZ = Math.floorDiv(centerZ, spacing); long h1 = mix64(cellX*-7046029254386353131L ^ cellZ*-4417276706812531889L ^ salt), h2 = mix64(cellZ*1609587929392839161L ^ cellX*-8796714831421723037L ^ ~salt); long x = cellX*spacing + 8 + Math.floorMod(h1, spacing - 16), z = cellZ*spacing + 8 + Math.floorMod(h2, spacing - 16); return Math.floorDiv(x,spacing)==cellX&&Math.floorDiv(z,spacing)==cellZ ? new long[]{x,z} : new long[]{Long.MIN_VALUE,Long.MIN_VALUE}; }
        /**
         * Visits every formation cell whose shape could reach this chunk. Each column with shape
         * depth ≥ 0 becomes one of two things. A terrace column is dark rock from the old surface
         * up to a sand cap at the terrace height. A side column is dark rock from the old surface
         * up to a smoothed slope height, plus a spire rise. The heights array is rewritten either
         * way, so later passes place things on top of the rock.
         */
        private void placeDarkstoneIsland(ChunkData data, int chunkX, int chunkZ, int[][] heights, int minY, int maxY) {
            String path="planets.arrakis.darkstone-islands.";
            if(!plugin.getConfig().getBoolean("planets.arrakis.highlands.enabled",true))return;
            int minimumGap=Math.max(192,plugin.getConfig().getInt("planets.arrakis.highlands.min-spacing",300));
            int maximumGap=Math.max(minimumGap,plugin.getConfig().getInt("planets.arrakis.highlands.max-spacing",500));
            // The grid spacing is the mean of the two gaps; the defaults of 300 and 500 give 400.
            int spacing=(minimumGap+maximumGap)/2;
            int minRadius=Math.max(6,plugin.getConfig().getInt(path+"min-radius",45));
            int maxRadius=Math.max(minRadius,plugin.getConfig().getInt(path+"max-radius",55));
            int maxRise=Math.max(1,plugin.getConfig().getInt(path+"max-height",14));
            boolean highlands=plugin.getConfig().getBoolean("planets.arrakis.highlands.enabled",true);
            // Mountain rise is clamped to between 0 and 96. It is 0 when highlands are disabled.
            int mountainRise=highlands?Math.max(0,Math.min(96,plugin.getConfig().getInt("planets.arrakis.highlands.mountain-rise",32))):0;
            int baseHeight=plugin.getConfig().getInt("planets.arrakis.terrain.base-height",70);
            double variation=plugin.getConfig().getDouble("planets.arrakis.terrain.height-variation",11.0);
            double scale=Math.max(.001,plugin.getConfig().getDouble("planets.arrakis.terrain.noise-scale",.02));
            // The reach is twice the maximum radius plus 3; the default of 55 gives 113 blocks on
            // each side of the chunk.
            int worldMinX=chunkX*16,worldMinZ=chunkZ*16,reach=(int)Math.ceil(maxRadius*2.0)+3;
            int firstCellX=Math.floorDiv(worldMinX-reach,spacing),lastCellX=Math.floorDiv(worldMinX+15+reach,spacing),firstCellZ=Math.floorDiv(worldMinZ-reach,spacing),lastCellZ=Math.floorDiv(worldMinZ+15+reach,spacing);
            for(int cellX=firstCellX;cellX<=lastCellX;cellX++)for(int cellZ=firstCellZ;cellZ<=lastCellZ;cellZ++){
                if(!RockPlateaus.activeCell(cellX,cellZ))continue;
                long seed=RockPlateaus.formationSeed(cellX,cellZ); long centerX=RockPlateaus.centerX(cellX,minimumGap,maximumGap),centerZ=RockPlateaus.centerZ(cellZ,minimumGap,maximumGap); int radius=RockPlateaus.radius(seed,minRadius,maxRadius); RockPlateaus.Shape shape=RockPlateaus.shape(seed,centerX,centerZ,radius,scale);
                // When the cache grows past 2048 entries it is emptied all at once. This keeps
                // memory bounded at the cost of recomputing some heights.
                if(formationGround.size()>2048)formationGround.clear();
                int highestGround=formationGround.computeIfAbsent(new GroundKey(shape,baseHeight,variation),key->RockPlateaus.highestGround(key.shape(),key.baseHeight(),key.variation()));
                // The plateau count is clamped to between 1 and 3, and never above max-height.
                int allowedPlateaus=Math.max(1,Math.min(3,Math.min(maxRise,plugin.getConfig().getInt(path+"max-plateaus",3))));
                // The top plateau sits at highestGround + mountainRise + count × interval. For
                // example, ground 80, rise 32, 3 plateaus and interval 4 give 124. Columns whose
                // top would come within two blocks of the world top are skipped in the loop below.
                int plateauCount=highlands?allowedPlateaus:RockPlateaus.count(seed,allowedPlateaus); int interval=RockPlateaus.interval(plugin.getConfig().getInt(path+"plateau-interval",5),maxRise,plateauCount); int plateauY=highestGround+mountainRise+plateauCount*interval;
                // The slope uses smoothstep, s²(3 − 2s), on a depth fraction. In highland mode,
                // depth 0.23 gives s = 0.5, and the side rises halfway from the old surface to
                // highestGround + mountainRise. The rock type for each block comes from a hash of
                // the column and y. This makes the texture repeatable and does not use the chunk's
                // Random.
                for(int lx=0;lx<16;lx++)for(int lz=0;lz<16;lz++){long gx=worldMinX+lx,gz=worldMinZ+lz; long rough=mix64(gx*-7046029254386353131L^gz*-4417276706812531889L^seed); double depth=shape.depth(gx,gz); if(depth<0)continue; int baseY=heights[lx][lz]; if(plateauY+2>=maxY||baseY<=minY+1)continue; int level=RockPlateaus.level(highlands?(depth-.40)/0.60:depth,plateauCount); int lowerLevel=highlands?RockPlateaus.lowerTerrace(depth):0; boolean plateau=level>0||lowerLevel>0; int terraceY=lowerLevel>0?highestGround+lowerLevel*interval:highestGround+mountainRise+level*interval; double slope=Math.max(0,Math.min(1,depth/(highlands?0.46:0.10))); slope=slope*slope*(3-2*slope); int sideTop=highlands?baseY+(int)Math.floor(slope*(highestGround+mountainRise-baseY)):highestGround+(int)Math.floor(slope*interval); Material[] darkRock={Material.BLACKSTONE,Material.BASALT,Material.POLISHED_BLACKSTONE}; if(plateau){for(int y=baseY+1;y<terraceY;y++)data.setBlock(lx,y,lz,darkRock[Math.floorMod(mix64(rough+y*-7046029254386353131L),darkRock.length)]);data.setBlock(lx,terraceY,lz,Material.SAND);heights[lx][lz]=terraceY;}else{int spire=highlands?RockPlateaus.spireRise(seed,gx,gz,depth,plugin.getConfig().getInt("planets.arrakis.highlands.spire-height",40)):0; int sideSurface=Math.max(baseY,Math.min(maxY-2,sideTop+spire)); heights[lx][lz]=sideSurface; for(int y=baseY;y<=sideSurface;y++)data.setBlock(lx,y,lz,darkRock[Math.floorMod(mix64(rough+y*-7046029254386353131L),darkRock.length)]);}}}
        }
        /**
         * A missing or unknown material name falls back to the given default instead of failing
         * generation.
         */
        private Material configuredMaterial(String path, Material fallback) { String name = plugin.getConfig().getString(path, fallback.name()); Material m = Material.matchMaterial(name == null ? "" : name); return m == null ? fallback : m; }
        /**
         * Each attempt picks a random column. Attempts can hit the same column twice or land on
         * something other than sand, so at most count deposits appear.
         */
        private void placeSpiceDeposits(ChunkData data, int[][] heights, Random random, int minY, int maxY) { int count=Math.max(0,plugin.getConfig().getInt("spice-deposits.per-chunk",2)); for(int i=0;i<count;i++){int x=random.nextInt(16),z=random.nextInt(16),y=heights[x][z];Material surface=data.getType(x,y,z); if(y+1<maxY&&y>minY&&(surface==Material.SAND||surface==Material.RED_SAND)) data.setBlock(x,y,z,Material.SUSPICIOUS_SAND);} }

        /**
         * Each cell of the grid gets a patch with probability chance-per-region. The patch centre
         * is offset so the whole disk stays inside its cell. Density is the number of deposits
         * needed divided by the disk area, capped at 1. With the defaults, ceil(5000/15) = 334
         * deposits over π·12² ≈ 452 columns gives about 0.74. Each column's hash is compared with
         * that density. Every choice comes from coordinate hashes, so patches that cross chunk
         * borders line up.
         */
        private void placeRandomSpicePatch(ChunkData data, int chunkX, int chunkZ, int[][] heights) {
            String path="spice-deposits.patches."; if(!plugin.getConfig().getBoolean(path+"enabled",true))return;
            int spacing=Math.max(128,plugin.getConfig().getInt(path+"region-spacing",600));
            int radius=Math.max(2,plugin.getConfig().getInt(path+"radius",12));
            int targetValue=Math.max(1,plugin.getConfig().getInt(path+"target-value",5000));
            int unitPrice=Math.max(1,plugin.getConfig().getInt(path+"unit-price",15));
            double density=Math.min(1.0,Math.ceil((double)targetValue/unitPrice)/(Math.PI*radius*radius));
            double chance=Math.max(0,Math.min(1,plugin.getConfig().getDouble(path+"chance-per-region",.35)));
            int worldMinX=chunkX*16,worldMinZ=chunkZ*16;
            // Only cells whose patch could overlap this chunk are checked: the chunk's extent
            // widened by the radius on each side.
            int firstCellX=Math.floorDiv(worldMinX-radius,spacing),lastCellX=Math.floorDiv(worldMinX+15+radius,spacing);
            int firstCellZ=Math.floorDiv(worldMinZ-radius,spacing),lastCellZ=Math.floorDiv(worldMinZ+15+radius,spacing);
            long salt=6003378856559395156L;
            for(int cellX=firstCellX;cellX<=lastCellX;cellX++)for(int cellZ=firstCellZ;cellZ<=lastCellZ;cellZ++){
                long cellSeed=mix64(cellX*-7046029254386353131L^cellZ*-4417276706812531889L^salt);
                if(hashUnit(cellSeed)>=chance)continue;
                long offsetX=Math.floorMod(mix64(cellSeed^0x165667b19e3779f9L),spacing-radius*2L);
                long offsetZ=Math.floorMod(mix64(cellSeed^0x85ebca77c2b2ae63L),spacing-radius*2L);
                // The centre lies between radius and spacing − radius − 1 inside the cell, so the
                // disk never crosses into a neighbouring cell.
                long centerX=cellX*(long)spacing+radius+offsetX,centerZ=cellZ*(long)spacing+radius+offsetZ;
                for(int x=0;x<16;x++)for(int z=0;z<16;z++){
                    long gx=worldMinX+x,gz=worldMinZ+z,dx=gx-centerX,dz=gz-centerZ;
                    if(dx*dx+dz*dz>(long)radius*radius)continue;
                    long blockSeed=mix64(gx*-7046029254386353131L^gz*-4417276706812531889L^salt);
                    if(hashUnit(blockSeed)>=density)continue;
                    int y=heights[x][z];
                    // Only sand and red sand surfaces become suspicious sand. Rock and terracotta
                    // columns are left alone.
                    if(data.getType(x,y,z)==Material.SAND||data.getType(x,y,z)==Material.RED_SAND)data.setBlock(x,y,z,Material.SUSPICIOUS_SAND);
                }
            }
        }
        // Maps the top 53 bits of a hash to a double in [0, 1).
        private static double hashUnit(long hash){return (hash>>>11)*(1.0/(1L<<53));}
        /**
         * Arrakis gets two extra passes before the configured ores. First, the topmost red sand in
         * each column is turned into sand. Second, one small dried kelp blob is buried, but only
         * where the surface is sand over red sand. After that, ore entries are read from the
         * config: each key is a material name and each value is the number of attempts.
         */
        private void placeOres(ChunkData data, Random random, String path, int minWorldY, int maxWorldY) {
            if (planet.equals("arrakis")) {
                // Walks down each column through air to the first solid block. That block is
                // changed only if it is red sand, and the walk stops there either way.
                for (int x=0;x<16;x++) for(int z=0;z<16;z++){ int y=maxWorldY; while(y>minWorldY){ Material top=data.getType(x,y,z); if(top.isAir()){y--;continue;} if(top==Material.RED_SAND)data.setBlock(x,y,z,Material.SAND); break;} }
                // The blob centre is 3 below the surface of a random column between 3 and 12, with
                // radius 2 or 3, spread over three layers. Each block must sit at least two below
                // its own column's sand-over-red-sand surface. Only sand, red sand, sandstone or
                // stone is replaced, so the blob stays buried under the surface.
                int cx=3+random.nextInt(10), cz=3+random.nextInt(10), radius=2+random.nextInt(2), surface=-1; for(int y=maxWorldY;y>minWorldY+5;y--) if(!data.getType(cx,y,cz).isAir()){surface=y;break;} if(surface>minWorldY+5&&data.getType(cx,surface,cz)==Material.SAND&&data.getType(cx,surface-1,cz)==Material.RED_SAND){ int center=surface-3; for(int dx=-radius; dx<=radius; dx++) for(int dz=-radius; dz<=radius; dz++){ if(dx*dx+dz*dz>radius*radius) continue; for(int dy=-1; dy<=1; dy++){ int x=cx+dx,z=cz+dz,y=center+dy,columnSurface=surface+radius; while(columnSurface>minWorldY+5&&data.getType(x,columnSurface,z).isAir())columnSurface--; if(y>columnSurface-2||data.getType(x,columnSurface,z)!=Material.SAND||data.getType(x,columnSurface-1,z)!=Material.RED_SAND)continue; Material material=data.getType(x,y,z); if(material==Material.RED_SAND||material==Material.SAND||material==Material.SANDSTONE||material==Material.STONE)data.setBlock(x,y,z,Material.DRIED_KELP_BLOCK); }} }
            }
            ConfigurationSection ores = plugin.getConfig().getConfigurationSection(path + "ores");
            if (ores == null) return;
            // The ore band is clamped to between one above the floor and four below the top. An
            // empty band skips all ores.
            int minY = Math.max(minWorldY + 1, plugin.getConfig().getInt(path + "ores.min-y", -48));
            int maxY = Math.min(maxWorldY - 4, plugin.getConfig().getInt(path + "ores.max-y", 48));
            int veinSize = Math.max(1, Math.min(16, plugin.getConfig().getInt(path + "ores.vein-size", 5)));
            if (maxY < minY) return;
            for (String key : ores.getKeys(false)) {
                Material ore = Material.matchMaterial(key);
                // Keys must match a material, and either end in _ORE or be ancient debris on
                // giedi_prime. On arrakis, only coal and emerald ore pass.
                if (ore == null || !(key.endsWith("_ORE") || planet.equals("giedi_prime") && ore == Material.ANCIENT_DEBRIS)
                        || planet.equals("arrakis") && ore != Material.COAL_ORE && ore != Material.EMERALD_ORE) continue;
                // The number of attempts per key is clamped to between 0 and 64.
                int attempts = Math.max(0, Math.min(64, ores.getInt(key, 0)));
                // Ancient debris has its own vein size and height band. Every other ore shares the
                // general settings.
                int effectiveVeinSize = ore == Material.ANCIENT_DEBRIS
                        ? Math.max(1, Math.min(16, plugin.getConfig().getInt(path + "ancient-debris.vein-size", 5)))
                        : veinSize;
                int oreMinY = ore == Material.ANCIENT_DEBRIS
                        ? Math.max(minWorldY + 1, plugin.getConfig().getInt(path + "ancient-debris.min-y", -59))
                        : minY;
                int oreMaxY = ore == Material.ANCIENT_DEBRIS
                        ? Math.min(maxWorldY - 4, plugin.getConfig().getInt(path + "ancient-debris.max-y", 16))
                        : maxY;
                if (oreMaxY < oreMinY) continue;
                for (int attempt = 0; attempt < attempts; attempt++) {
                    // Each vein scatters its blocks within one block of a random start, so a vein
                    // never spans more than a 3x3x3 box. Only stone, deepslate and tuff are
                    // replaced, and the scatter is clamped to the chunk and the band.
                    int x = random.nextInt(16), z = random.nextInt(16), y = oreMinY + random.nextInt(oreMaxY - oreMinY + 1);
                    for (int n = 0; n < effectiveVeinSize; n++) {
                        int vx = Math.max(0, Math.min(15, x + random.nextInt(3) - 1));
                        int vz = Math.max(0, Math.min(15, z + random.nextInt(3) - 1));
                        int vy = Math.max(oreMinY, Math.min(oreMaxY, y + random.nextInt(3) - 1));
                        Material existing = data.getType(vx, vy, vz);
                        if (existing == Material.STONE || existing == Material.DEEPSLATE || existing == Material.TUFF)
                            data.setBlock(vx, vy, vz, ore);
                    }
                }
            }
        }
        /**
         * Trunks are 4 to 7 blocks tall on grass or dirt, with three blocks of headroom. Kaitain
         * picks birch or oak with equal odds, giedi_prime uses oak, and every other planet uses
         * jungle wood. Leaves fill air only, inside the chunk, with radius 2 for the lower layers
         * and 1 for the top two. Corners are randomly dropped.
         */
        private void placeJungleTree(ChunkData data, int x, int y, int z, Random random, int maxY) { int height = 4 + random.nextInt(4); Material ground = data.getType(x, y - 1, z); if (y + height + 2 >= maxY || ground != Material.GRASS_BLOCK && ground != Material.DIRT && ground != Material.COARSE_DIRT) return; Material log = Material.JUNGLE_LOG, leaf = Material.JUNGLE_LEAVES; if (planet.equals("kaitain")) { boolean birch = random.nextBoolean(); log = birch ? Material.BIRCH_LOG : Material.OAK_LOG; leaf = birch ? Material.BIRCH_LEAVES : Material.OAK_LEAVES; } else if (planet.equals("giedi_prime")) { log = Material.OAK_LOG; leaf = Material.OAK_LEAVES; } for (int dy=0; dy<height; dy++) data.setBlock(x,y+dy,z,log); for (int dy=height-2; dy<=height+1; dy++) { int radius = dy >= height ? 1 : 2; for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) { if (Math.abs(dx) == radius && Math.abs(dz) == radius && random.nextBoolean()) continue; int lx=x+dx, lz=z+dz, ly=y+dy; if (lx>=0 && lx<16 && lz>=0 && lz<16 && data.getType(lx,ly,lz)==Material.AIR) data.setBlock(lx,ly,lz,leaf); } } }
        /**
         * Returns true for each of the five ids in PLANETS.
         */
        @Override public boolean shouldGenerateStructures(WorldInfo world, Random random, int x, int z) {
            return Set.of("caladan", "kaitain", "giedi_prime", "sigma_draconis_iv", "arrakis").contains(planet);
        }
        /**
         * Vanilla mob spawning during generation is on for arrakis and for temperate planets.
         */
        @Override public boolean shouldGenerateMobs(WorldInfo world, Random random, int x, int z) {
            return planet.equals("arrakis") || TemperateLandscape.enabled(planet);
        }
        /**
         * Vanilla decorations run only for temperate planets. Every other planet relies on this
         * generator's own features.
         */
        @Override public boolean shouldGenerateDecorations(WorldInfo world, Random random, int x, int z) {
            return TemperateLandscape.enabled(planet);
        }
        @Override public boolean shouldGenerateCaves(WorldInfo world, Random random, int x, int z) {
            return Set.of("caladan", "kaitain", "giedi_prime", "sigma_draconis_iv", "arrakis").contains(planet);
        }

        /**
         * For arrakis, this repeats generateNoise's column formula and clamp, then adds 1 to give
         * the first block above the surface. Temperate planets report sea level as the minimum,
         * except for ocean-floor height maps, and on giedi_prime except where lavaSurface is true.
         */
        @Override public int getBaseHeight(WorldInfo world, Random random, int x, int z, HeightMap map) {
            if (planet.equals("arrakis")) {
                String path="planets.arrakis.terrain."; int base=plugin.getConfig().getInt(path+"base-height",68); double variation=plugin.getConfig().getDouble(path+"height-variation",8.0); double scale=Math.max(.001,plugin.getConfig().getDouble(path+"noise-scale",.02)); double n=Math.sin(x*scale)*Math.cos(z*scale*1.13)+Math.sin(x*scale*2.7+z*scale*1.45)*.35; return Math.max(world.getMinHeight()+8,Math.min(world.getMaxHeight()-9,base+(int)Math.round(n*variation)))+1;
            }
            if (!TemperateLandscape.enabled(planet)) return super.getBaseHeight(world,random,x,z,map);
            int h=TemperateLandscape.height(world.getSeed(),x,z,planet);
            return (map!=HeightMap.OCEAN_FLOOR&&map!=HeightMap.OCEAN_FLOOR_WG
                    && (!planet.equals("giedi_prime")
                    || TemperateLandscape.lavaSurface(world.getSeed(),x,z))
                    ? Math.max(TemperateLandscape.SEA,h) : h)+1;
        }
        /**
         * Cave carving is handed to OceanAquifers.flood for every planet.
         */
        @Override public void generateCaves(WorldInfo world, Random random, int x, int z, ChunkData data) {
            OceanAquifers.flood(world,x,z,data,planet);
        }
        /**
         * Cache key for formationGround. Two keys match when their shape, base height and
         * variation match.
         */
        private record GroundKey(RockPlateaus.Shape shape, int baseHeight, double variation) {}
    }
    /**
     * The base biome comes from the config key, lower-cased; a missing namespace means minecraft,
     * and the fallback is desert. The highland and dense spice biomes are looked up in the
     * registry, and stay null when disabled or not registered. getBiome checks in this order:
     * temperate, dense spice, highland region, base. getBiomes lists each distinct biome once, in
     * insertion order.
     */
    private static final class PlanetBiomeProvider extends BiomeProvider { private final DuneTerrain plugin; private final String planet; private final Biome biome; private final Biome highlands; private final Biome denseSpice; PlanetBiomeProvider(DuneTerrain plugin,String planet){this.plugin=plugin;this.planet=planet;String configured=plugin.getConfig().getString("planets."+planet+".biome","DESERT");NamespacedKey key=NamespacedKey.fromString(configured.toLowerCase(Locale.ROOT));Biome selected=key==null?null:Registry.BIOME.get(key);biome=selected==null?Biome.DESERT:selected;String custom=plugin.getConfig().getString("planets.arrakis.highlands.biome","dunerealms:dune-highlands");NamespacedKey customKey=NamespacedKey.fromString(custom);denseSpice=planet.equals("arrakis")&&plugin.getConfig().getBoolean("dense-spice.enabled",true)?Registry.BIOME.get(new NamespacedKey("dunerealms","dense-spice")):null;highlands=planet.equals("arrakis")&&plugin.getConfig().getBoolean("planets.arrakis.highlands.enabled",true)&&customKey!=null?Registry.BIOME.get(customKey):null;} @Override public Biome getBiome(WorldInfo info,int x,int y,int z){if(TemperateLandscape.enabled(planet))return TemperateLandscape.biome(info,x,y,z,planet);if(denseSpice!=null&&DenseSpice.contains(info.getSeed(),x,z,Math.max(128,plugin.getConfig().getInt("dense-spice.spacing",512))))return denseSpice;if(highlands==null)return biome;String p="planets.arrakis.darkstone-islands.";int minimumGap=Math.max(192,plugin.getConfig().getInt("planets.arrakis.highlands.min-spacing",300)),maximumGap=Math.max(minimumGap,plugin.getConfig().getInt("planets.arrakis.highlands.max-spacing",500)),minimum=Math.max(6,plugin.getConfig().getInt(p+"min-radius",45)),maximum=Math.max(minimum,plugin.getConfig().getInt(p+"max-radius",55));double scale=Math.max(.001,plugin.getConfig().getDouble("planets.arrakis.terrain.noise-scale",.02));return RockPlateaus.regionDepth(x,z,minimumGap,maximumGap,minimum,maximum,scale)>=0?highlands:biome;} @Override public List<Biome> getBiomes(WorldInfo info){if(TemperateLandscape.enabled(planet))return TemperateLandscape.biomes(planet);Set<Biome> all=new LinkedHashSet<>();all.add(biome);if(highlands!=null)all.add(highlands);if(denseSpice!=null)all.add(denseSpice);return List.copyOf(all);} }
    /**
     * highlandSites caches the sietch sites for each formation shape, and is emptied once it
     * passes 2048 entries. chunkBounds, when a thread sets it, limits owns() to a single 16x16
     * area.
     */
    private static final class SietchPopulator extends BlockPopulator { private final DuneTerrain plugin; private static final ThreadLocal<int[]> chunkBounds=new ThreadLocal<>(); private final ConcurrentHashMap<RockPlateaus.Shape,List<HighlandSietches.Site>> highlandSites=new ConcurrentHashMap<>(); private SietchPopulator(DuneTerrain plugin){this.plugin=plugin;}
        /**
         * Highland sietches are placed first. Then a desert sietch is built only in the chunk that
         * holds its cell's anchor, using the same hash anchor formula with this populator's own
         * constants. The surface must be at least 40 above the floor, and the hub sits 11 blocks
         * below the surface.
         */
        public void populate(WorldInfo world, Random random, int cx, int cz, LimitedRegion region) { if(!world.getName().equalsIgnoreCase("arrakis")) return; if(!plugin.getConfig().getBoolean("sietches.enabled",true)) return; populateHighlands(world,cx,cz,region); int spacing=Math.max(256,plugin.getConfig().getInt("sietches.spacing",2000)); int centerX=cx*16+8,centerZ=cz*16+8; long cellX=Math.floorDiv(centerX,spacing),cellZ=Math.floorDiv(centerZ,spacing); long h1=mix64(cellX*-7046029254386353131L^cellZ*-4417276706812531889L^0x534945544348L),h2=mix64(cellZ*1609587929392839161L^cellX*-8796714831421723037L^0xffffacb6baabbcb7L);
                // The hub needs at least 36 blocks below the surface before the floor; otherwise
                // the whole sietch is skipped.
                long anchorX=cellX*spacing+8+Math.floorMod(h1,spacing-16),anchorZ=cellZ*spacing+8+Math.floorMod(h2,spacing-16); if(Math.floorDiv(anchorX,16)!=cx||Math.floorDiv(anchorZ,16)!=cz)return; int x=(int)anchorX,z=(int)anchorZ,y=region.getHighestBlockYAt(x,z); if(y<world.getMinHeight()+40||y>world.getMaxHeight()-4) return; int hy=y-11; if(y-36<world.getMinHeight()) return;
                // Layout: a hub room, two side rooms 18 blocks to the west and east, a winding
                // tunnel to a cache room 12 below and 10 north, a large cavern 23 below, and the
                // surface entrance.
                carveRoom(region,x,hy,z,10,6,10); carveTunnelNetwork(region,new int[][]{{x-8,hy-3,z-2},{x-12,hy-4,z-2},{x-16,hy-5,z-2}}); carveRoom(region,x-18,hy-6,z-2,8,4,8); carveTunnelNetwork(region,new int[][]{{x+8,hy-3,z+2},{x+12,hy-4,z+2},{x+16,hy-5,z+2}}); carveRoom(region,x+18,hy-6,z+2,8,4,8); carveTunnelNetwork(region,new int[][]{{x,hy-3,z-3},{x-3,hy-4,z-5},{x-6,hy-5,z-8},{x-4,hy-6,z-11},{x,hy-7,z-12},{x+3,hy-8,z-11},{x,hy-10,z-10}}); carveRoom(region,x,hy-12,z-10,8,4,8); carveRoom(region,x,hy-23,z+8,14,10,14); carveCaveEntrance(region,x,z,hy);
                // The long tunnel spirals down from the hub to the cavern level. The water column
                // at x+3, z+5 is walled in stone on four sides from 4 to 25 blocks below the hub.
                carveTunnelNetwork(region,new int[][]{{x,hy-3,z+3},{x-4,hy-4,z+5},{x-8,hy-5,z+8},{x-10,hy-6,z+12},{x-8,hy-7,z+14},{x-4,hy-8,z+14},{x-2,hy-9,z+12},{x-5,hy-10,z+9},{x-8,hy-11,z+7},{x-10,hy-12,z+9},{x-8,hy-13,z+12},{x-5,hy-14,z+13},{x-3,hy-15,z+10},{x-5,hy-16,z+7},{x-7,hy-17,z+8},{x-5,hy-18,z+10},{x-4,hy-19,z+9},{x-5,hy-20,z+8}}); for(int dy=-4;dy>=-25;dy--){set(region,x+3,hy+dy,z+5,Material.WATER); set(region,x+2,hy+dy,z+5,Material.STONE); set(region,x+4,hy+dy,z+5,Material.STONE); set(region,x+3,hy+dy,z+4,Material.STONE); set(region,x+3,hy+dy,z+6,Material.STONE);}
                // The variant is a hash of the cell: 0 adds nothing, 1 adds a room to the west and
                // 2 one to the east. The cache chest id is hashed from the cell, so every player
                // claims each sietch separately.
                SietchReservoirs.build(region,x,hy-29,z+8,6,5,4); int variant=Math.floorMod(DenseSpice.mix(cellX*341873128712L^cellZ*132897987541L),3); if(variant>0){int side=variant==1?-1:1;carveRoom(region,x+side*10,hy-15,z-14,5,3,6);carveTunnelNetwork(region,new int[][]{{x,hy-12,z-10},{x+side*5,hy-13,z-12},{x+side*10,hy-15,z-14}});} furnishSleepingHall(region,x-18,hy-6,z-2); furnishKitchen(region,x+18,hy-6,z+2); placePersonalChest(region,x,hy-14,z-10,cellX,cellZ); for(int[] lamp:new int[][]{{0,-1,0},{-20,-5,-2},{20,-5,2},{0,-11,-11}}) set(region,x+lamp[0],hy+lamp[1],z+lamp[2],Material.TORCH); }

        /**
         * surfaceHeight repeats the generator's column noise, without darkstone terrain,
         * defaulting to 70 and 11. populateDesert builds a larger sietch for a cell anchor within
         * 40 blocks of the chunk. It skips anchors within 512 of the origin and anchors near a
         * formation, which it tests by sampling depth every 4 blocks against −0.15. Its surface
         * comes from the formula rather than from the region.
         */
        private int surfaceHeight(WorldInfo world,int x,int z){String p="planets.arrakis.terrain.";double scale=Math.max(.001,plugin.getConfig().getDouble(p+"noise-scale",.02)),n=Math.sin(x*scale)*Math.cos(z*scale*1.13)+Math.sin(x*scale*2.7+z*scale*1.45)*.35;return Math.max(world.getMinHeight()+8,Math.min(world.getMaxHeight()-9,plugin.getConfig().getInt(p+"base-height",70)+(int)Math.round(n*plugin.getConfig().getDouble(p+"height-variation",11.0))));} private void populateDesert(WorldInfo world,int cx,int cz,LimitedRegion region,int spacing,long cellX,long cellZ){long h1=mix64(cellX*-7046029254386353131L^cellZ*-4417276706812531889L^0x534945544348L),h2=mix64(cellZ*1609587929392839161L^cellX*-8796714831421723037L^0xffffacb6baabbcb7L);long anchorX=cellX*spacing+8+Math.floorMod(h1,spacing-16),anchorZ=cellZ*spacing+8+Math.floorMod(h2,spacing-16);if(anchorX+40<cx*16L||anchorX-40>cx*16L+15||anchorZ+40<cz*16L||anchorZ-40>cz*16L+15)return;int x=(int)anchorX,z=(int)anchorZ;if(Math.abs((long)x)<512&&Math.abs((long)z)<512)return;int minGap=Math.max(192,plugin.getConfig().getInt("planets.arrakis.highlands.min-spacing",300)),maxGap=Math.max(minGap,plugin.getConfig().getInt("planets.arrakis.highlands.max-spacing",500)),minRadius=Math.max(6,plugin.getConfig().getInt("planets.arrakis.darkstone-islands.min-radius",65)),maxRadius=Math.max(minRadius,plugin.getConfig().getInt("planets.arrakis.darkstone-islands.max-radius",90));double scale=Math.max(.001,plugin.getConfig().getDouble("planets.arrakis.terrain.noise-scale",.02));for(int dx=-40;dx<=40;dx+=4)for(int dz=-40;dz<=40;dz+=4)if(RockPlateaus.regionDepth(x+dx,z+dz,minGap,maxGap,minRadius,maxRadius,scale)>=-.15)return;int y=surfaceHeight(world,x,z);if(y<world.getMinHeight()+40||y>world.getMaxHeight()-4)return;int hy=y-11;if(y-36<world.getMinHeight())return;carveRoom(region,x,hy,z,10,6,10);carveTunnelNetwork(region,new int[][]{{x-8,hy-3,z-2},{x-12,hy-4,z-2},{x-16,hy-5,z-2}});carveRoom(region,x-18,hy-6,z-2,8,4,8);carveTunnelNetwork(region,new int[][]{{x+8,hy-3,z+2},{x+12,hy-4,z+2},{x+16,hy-5,z+2}});carveRoom(region,x+18,hy-6,z+2,8,4,8);carveTunnelNetwork(region,new int[][]{{x,hy-3,z-3},{x-3,hy-4,z-5},{x-6,hy-5,z-8},{x-4,hy-6,z-11},{x,hy-7,z-12},{x+3,hy-8,z-11},{x,hy-10,z-10}});carveRoom(region,x,hy-12,z-10,8,4,8);carveRoom(region,x,hy-23,z+8,14,10,14);carveRoom(region,x-18,hy-8,z-26,8,5,8);carveRoom(region,x+18,hy-8,z-26,8,5,8);carveTunnelNetwork(region,new int[][]{{x-18,hy-6,z-4},{x-18,hy-7,z-15},{x-18,hy-8,z-26}});carveTunnelNetwork(region,new int[][]{{x+18,hy-6,z},{x+18,hy-7,z-14},{x+18,hy-8,z-26}});furnishSleepingHall(region,x-18,hy-8,z-26);furnishKitchen(region,x+18,hy-8,z-26);carveCaveEntrance(region,x,z,hy,surfaceHeight(world,x+11,z-7));carveTunnelNetwork(region,new int[][]{{x,hy-3,z+3},{x-4,hy-4,z+5},{x-8,hy-5,z+8},{x-10,hy-6,z+12},{x-8,hy-7,z+14},{x-4,hy-8,z+14},{x-2,hy-9,z+12},{x-5,hy-10,z+9},{x-8,hy-11,z+7},{x-10,hy-12,z+9},{x-8,hy-13,z+12},{x-5,hy-14,z+13},{x-3,hy-15,z+10},{x-5,hy-16,z+7},{x-7,hy-17,z+8},{x-5,hy-18,z+10},{x-4,hy-19,z+9},{x-5,hy-20,z+8}});for(int dy=-4;dy>=-25;dy--){set(region,x+3,hy+dy,z+5,Material.WATER);set(region,x+2,hy+dy,z+5,Material.STONE);set(region,x+4,hy+dy,z+5,Material.STONE);set(region,x+3,hy+dy,z+4,Material.STONE);set(region,x+3,hy+dy,z+6,Material.STONE);}for(int dx=-6;dx<=6;dx++)for(int dz=-6;dz<=6;dz++){boolean pool=dx*dx+dz*dz<=25;boolean edge=!pool&&(((dx-1)*(dx-1)+dz*dz<=25)||((dx+1)*(dx+1)+dz*dz<=25)||(dx*dx+(dz-1)*(dz-1)<=25)||(dx*dx+(dz+1)*(dz+1)<=25));if(!pool&&!edge)continue;set(region,x+dx,hy-29,z+8+dz,Material.STONE);for(int waterY=hy-28;waterY<=hy-25;waterY++)set(region,x+dx,waterY,z+8+dz,pool?Material.WATER:Material.STONE);if(edge)set(region,x+dx,hy-24,z+8+dz,Material.STONE);}furnishSleepingHall(region,x-18,hy-6,z-2);furnishKitchen(region,x+18,hy-6,z+2);placePersonalChest(region,x,hy-14,z-10,cellX,cellZ);for(int[] lamp:new int[][]{{0,-1,0},{-20,-5,-2},{20,-5,2},{0,-11,-11}})set(region,x+lamp[0],hy+lamp[1],z+lamp[2],Material.TORCH);}
        /**
         * For each active formation cell within reach, HighlandSietches supplies sites, which are
         * cached per shape. A compact sietch is built at each site inside this chunk. It needs 12
         * blocks below the hub before the floor and room above the surface. The chest id hashes
         * the site's cacheId and a fixed constant in place of cell coordinates.
         */
        private void populateHighlands(WorldInfo world,int cx,int cz,LimitedRegion region){if(!plugin.getConfig().getBoolean("planets.arrakis.highlands.enabled",true)||!plugin.getConfig().getBoolean("sietches.highlands.enabled",true))return;int minGap=Math.max(192,plugin.getConfig().getInt("planets.arrakis.highlands.min-spacing",300)),maxGap=Math.max(minGap,plugin.getConfig().getInt("planets.arrakis.highlands.max-spacing",500)),spacing=(minGap+maxGap)/2,minRadius=Math.max(6,plugin.getConfig().getInt("planets.arrakis.darkstone-islands.min-radius",45)),maxRadius=Math.max(minRadius,plugin.getConfig().getInt("planets.arrakis.darkstone-islands.max-radius",55));double scale=Math.max(.001,plugin.getConfig().getDouble("planets.arrakis.terrain.noise-scale",.02));int reach=(int)Math.ceil(maxRadius*2.0)+3;if(highlandSites.size()>2048)highlandSites.clear();for(int gx=Math.floorDiv(cx*16-reach,spacing);gx<=Math.floorDiv(cx*16+15+reach,spacing);gx++)for(int gz=Math.floorDiv(cz*16-reach,spacing);gz<=Math.floorDiv(cz*16+15+reach,spacing);gz++){if(!RockPlateaus.activeCell(gx,gz))continue;long seed=RockPlateaus.formationSeed(gx,gz);RockPlateaus.Shape shape=RockPlateaus.shape(seed,RockPlateaus.centerX(gx,minGap,maxGap),RockPlateaus.centerZ(gz,minGap,maxGap),RockPlateaus.radius(seed,minRadius,maxRadius),scale);for(HighlandSietches.Site site:highlandSites.computeIfAbsent(shape,k->HighlandSietches.sites(k,plugin.getConfig().getInt("sietches.highlands.frequency-multiplier",3),plugin.getConfig().getInt("sietches.highlands.minimum-per-region",3)))){int x=site.x(),z=site.z();if(Math.floorDiv(x,16)!=cx||Math.floorDiv(z,16)!=cz)continue;int surface=region.getHighestBlockYAt(x,z),hy=surface-11;if(hy-12<=world.getMinHeight()||surface+2>=world.getMaxHeight())continue;carveRoom(region,x,hy,z,7,4,7);carveRoom(region,x-5,hy-3,z+5,4,3,4);carveRoom(region,x+5,hy-3,z+5,4,3,4);carveTunnelNetwork(region,new int[][]{{x,hy-1,z},{x-3,hy-2,z+3},{x-5,hy-3,z+5}});carveTunnelNetwork(region,new int[][]{{x,hy-1,z},{x+3,hy-2,z+3},{x+5,hy-3,z+5}});carveCaveEntrance(region,x,z,hy);furnishSleepingHall(region,x-5,hy-4,z+5);furnishKitchen(region,x+5,hy-4,z+5);carveRoom(region,x,hy-8,z+6,4,3,4);carveTunnelNetwork(region,new int[][]{{x,hy-1,z+2},{x+2,hy-3,z+4},{x+2,hy-5,z+6},{x,hy-8,z+6}});SietchReservoirs.build(region,x,hy-11,z+6,3,3,1);placePersonalChest(region,x,hy-2,z-3,site.cacheId(),5208772819873254980L);set(region,x,hy-3,z,Material.CHISELED_STONE_BRICKS);set(region,x,hy-2,z,Material.LANTERN);}}}
        /**
         * Carves an ellipsoid. Points with a normalised distance below 0.58 become air, points
         * from 0.58 to 1.15 form a shell of mixed stone chosen by a position hash, and points
         * beyond are untouched. For rx = 10 on its axis, dx = 7 gives 0.49, which is air, and dx =
         * 10 gives 1.0, which is shell.
         */
        private static void carveRoom(LimitedRegion r,int cx,int cy,int cz,int rx,int ry,int rz){for(int dx=-rx;dx<=rx;dx++)for(int dy=-ry;dy<=ry;dy++)for(int dz=-rz;dz<=rz;dz++){double outer=(double)(dx*dx)/(rx*rx)+(double)(dy*dy)/(ry*ry)+(double)(dz*dz)/(rz*rz);if(outer>1.15)continue;int x=cx+dx,y=cy+dy,z=cz+dz;if(outer<.58)set(r,x,y,z,Material.AIR);else{long v=mix64(x*341873128712L^y*132897987541L^z);set(r,x,y,z,switch(Math.floorMod(v,10)){case 0,1->Material.TUFF;case 2->Material.ANDESITE;case 3->Material.COBBLED_DEEPSLATE;case 4->Material.COBBLESTONE;case 5->Material.MOSSY_COBBLESTONE;default->Material.STONE;});}}}
        /**
         * Uses the region's highest block at the entrance's outer column as the surface.
         */
        private static void carveCaveEntrance(LimitedRegion r,int x,int z,int hubY){carveCaveEntrance(r,x,z,hubY,r.getHighestBlockYAt(x+11,z-7));}
        /**
         * The mouth sits 3 below the surface, but never less than 4 above the hub. A wide tunnel
         * runs from outside down to the mouth, a winding tunnel continues to just above the hub,
         * and an arch of air is cut at x+7 with a stone rim around it.
         */
        private static void carveCaveEntrance(LimitedRegion r,int x,int z,int hubY,int surfaceY){int entryX=x+6,entryZ=z-7,outsideX=x+11,mouthY=Math.max(hubY+4,surfaceY-3);carveRoom(r,entryX,mouthY,entryZ,3,2,3);carveCaveTunnel(r,outsideX,surfaceY-1,entryZ,x+6,mouthY,entryZ);carveTunnelNetwork(r,new int[][]{{x+6,mouthY,entryZ},{x+3,mouthY-1,z-9},{x,mouthY-2,z-11},{x-4,mouthY-3,z-10},{x-6,mouthY-4,z-7},{x-5,mouthY-5,z-3},{x-2,mouthY-6,z-1},{x,hubY+1,z}});int faceX=x+7;for(int dy=-3;dy<=3;dy++)for(int dz=-4;dz<=4;dz++){double arch=(dy*dy)/16.0+(dz*dz)/25.0;if(arch>1.35)continue;if(arch<.72)set(r,faceX,mouthY+dy,entryZ+dz,Material.AIR);else{long v=mix64((faceX+dz)*341873128712L^(mouthY+dy)*132897987541L^0x4341564541524348L);set(r,faceX,mouthY+dy,entryZ+dz,switch(Math.floorMod(v,5)){case 0->Material.TUFF;case 1->Material.ANDESITE;case 2->Material.COBBLED_DEEPSLATE;default->Material.STONE;});}}}
        /**
         * Takes 1.5 samples per block of length, so rounding never leaves gaps. At each sample it
         * clears the 3x3x3 cube minus its 8 corners, which is 19 blocks.
         */
        private static void carveTunnel(LimitedRegion r,double ax,double ay,double az,double bx,double by,double bz){int steps=(int)Math.ceil(Math.sqrt((bx-ax)*(bx-ax)+(by-ay)*(by-ay)+(bz-az)*(bz-az))*1.5);for(int i=0;i<=steps;i++){double t=i/(double)Math.max(1,steps);int cx=(int)Math.round(ax+(bx-ax)*t),cy=(int)Math.round(ay+(by-ay)*t),cz=(int)Math.round(az+(bz-az)*t);for(int dx=-1;dx<=1;dx++)for(int dy=-1;dy<=1;dy++)for(int dz=-1;dz<=1;dz++)if(dx*dx+dy*dy+dz*dz<=2)set(r,cx+dx,cy+dy,cz+dz,Material.AIR);}}
        /**
         * Joins consecutive points with tunnels. A list with fewer than two points carves nothing.
         */
        private static void carveTunnelNetwork(LimitedRegion r,int[][]p){for(int i=1;i<p.length;i++)carveTunnel(r,p[i-1][0],p[i-1][1],p[i-1][2],p[i][0],p[i][1],p[i][2]);}
        /**
         * Like carveTunnel but with radius 2, clearing points within distance² ≤ 4, which makes a
         * passage wide enough for a player to enter from the surface.
         */
        private static void carveCaveTunnel(LimitedRegion r,double ax,double ay,double az,double bx,double by,double bz){int steps=(int)Math.ceil(Math.sqrt((bx-ax)*(bx-ax)+(by-ay)*(by-ay)+(bz-az)*(bz-az))*1.5);for(int i=0;i<=steps;i++){double t=i/(double)Math.max(1,steps);int cx=(int)Math.round(ax+(bx-ax)*t),cy=(int)Math.round(ay+(by-ay)*t),cz=(int)Math.round(az+(bz-az)*t);for(int dx=-2;dx<=2;dx++)for(int dy=-2;dy<=2;dy++)for(int dz=-2;dz<=2;dz++)if(dx*dx+dy*dy+dz*dz<=4)set(r,cx+dx,cy+dy,cz+dz,Material.AIR);}}
        private static void furnishSleepingHall(LimitedRegion r,int x,int y,int z){for(int i=-1;i<=1;i++){set(r,x+i,y-1,z,Material.POLISHED_ANDESITE);set(r,x+i,y,z,Material.RED_CARPET);set(r,x+i,y+1,z,Material.AIR);}set(r,x-1,y,z,Material.WHITE_CARPET);set(r,x+1,y,z,Material.WHITE_CARPET);set(r,x-2,y-1,z+2,Material.BARREL);}
        private static void furnishKitchen(LimitedRegion r,int x,int y,int z){set(r,x-2,y-1,z,Material.STONE_BRICKS);set(r,x-2,y,z,Material.FURNACE);set(r,x-1,y-1,z,Material.STONE_BRICKS);set(r,x-1,y,z,Material.SMOKER);set(r,x,y-1,z,Material.STONE_BRICKS);set(r,x,y,z,Material.CRAFTING_TABLE);set(r,x+2,y-1,z+1,Material.BARREL);set(r,x+2,y,z+1,Material.CAULDRON);}
        /**
         * The supporting block and the chest are placed before the block state is read, because
         * the state has to be a Chest. The id is the cell hash in hex, and onSietchChestOpen uses
         * it as the claim key. update(true, false) forces the write without physics.
         */
        private void placePersonalChest(LimitedRegion r,int x,int y,int z,long cellX,long cellZ){if(!owns(r,x,y,z))return;set(r,x,y-1,z,Material.CHISELED_STONE_BRICKS);set(r,x,y,z,Material.CHEST);BlockState state=r.getBlockState(x,y,z);if(state instanceof Chest chest){String id=Long.toUnsignedString(mix64(cellX*-7046029254386353131L^cellZ*-4417276706812531889L^0x534945544348L),16);chest.setCustomName("Personal Sietch Cache");chest.getPersistentDataContainer().set(plugin.sietchLootIdKey,PersistentDataType.STRING,id);chest.update(true,false);} }
        /**
         * set writes only through owns, so blocks outside the region, or outside the chunkBounds
         * area when one is set, are silently skipped.
         */
        private static void set(LimitedRegion r,int x,int y,int z,Material m){if(owns(r,x,y,z))r.setType(x,y,z,m);} private static boolean owns(LimitedRegion r,int x,int y,int z){int[]b=chunkBounds.get();return (b==null||(x>=b[0]&&x<b[0]+16&&z>=b[1]&&z<b[1]+16))&&r.isInRegion(x,y,z);} }

    /**
     * SALT is also used by generatedSpiceBlow and by the deposit sort in detonateSpiceBlow, so
     * changing it moves every vent anchor and invalidates milestone checks for existing vents.
     */
    private static final class SpiceBlowPopulator extends BlockPopulator { private static final long SALT=6003378856558480463L; private final DuneTerrain plugin; private SpiceBlowPopulator(DuneTerrain plugin){this.plugin=plugin;}
        /**
         * Uses the same anchor formula as generatedSpiceBlow, and builds only in the chunk that
         * holds the anchor, on a sand surface. It writes a 3x3 magma pad at the surface plus one
         * magma block on the centre, which is the shape findSpiceBlowCenter and inspectBlooms look
         * for.
         */
        @Override public void populate(WorldInfo world, Random random, int chunkX, int chunkZ, LimitedRegion region) { if (!world.getName().equalsIgnoreCase("arrakis") || !plugin.getConfig().getBoolean("spice-blow.enabled", true)) return; int spacing = Math.max(256, plugin.getConfig().getInt("spice-blow.spacing", 2000)); long centerX=chunkX*16L+8,centerZ=chunkZ*16L+8; long cellX=Math.floorDiv(centerX,spacing),cellZ=Math.floorDiv(centerZ,spacing); long h1=DuneTerrain.mix64(cellX*-7046029254386353131L^cellZ*-4417276706812531889L^SALT),h2=DuneTerrain.mix64(cellZ*1609587929392839161L^cellX*-8796714831421723037L^~SALT); long anchorX=cellX*spacing+8+Math.floorMod(h1,spacing-16),anchorZ=cellZ*spacing+8+Math.floorMod(h2,spacing-16); if(Math.floorDiv(anchorX,16)!=chunkX||Math.floorDiv(anchorZ,16)!=chunkZ) return; int x=(int)anchorX,z=(int)anchorZ,y=region.getHighestBlockYAt(x,z); if(y<world.getMinHeight()+2||y+2>=world.getMaxHeight()) return; if(!region.isInRegion(x,y,z)||region.getType(x,y,z)!=Material.SAND) return; for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++) if(region.isInRegion(x+dx,y,z+dz)) region.setType(x+dx,y,z+dz,Material.MAGMA_BLOCK); if(region.isInRegion(x,y+1,z)) region.setType(x,y+1,z,Material.MAGMA_BLOCK); } }
}
