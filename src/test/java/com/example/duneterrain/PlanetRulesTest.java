/*
 * Exercises the planet rules by firing Bukkit events on a StandInServer. It covers which plants
 * may be placed or grown on each planet world, how exposed soil weathers over ticks, which kills
 * drop starter repair parts and what their recipes need, and how a brush undoes trail wear. Each
 * test starts its own server through start, which must be closed afterwards. It then builds blocks
 * at the fixed height Y with set and platform. The outcome is read from event cancellation, block
 * types, player messages and the server log.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Crafter;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Snowable;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15 to 18: native plants, soil weathering, starter repair parts and trail restoration. */
class PlanetRulesTest {
    /**
     * Every test block sits at this one height, so blocks placed by different helpers in the same
     * world share a layer and can be neighbours.
     */
    private static final int Y = 300;
    /**
     * Key of the string tag that marks an item as a starter repair part; kills filters drops by
     * it, and the tests read the part id from it.
     */
    private static final NamespacedKey PART = new NamespacedKey("dunerealms", "starter_part");
    /**
     * JUnit gives each test a fresh directory, so the world folder and config written by start
     * never carry over between tests.
     */
    @TempDir Path folder;

    /**
     * Writes arrakis/level.yml with a fixed seed before the server starts, then boots it with the
     * StandInServer.ARRAKIS config and the given standIns names. The caller owns the returned
     * server and closes it with try-with-resources.
     */
    private StandInServer start(String... standIns) throws Exception {
        Files.writeString(Files.createDirectories(folder.resolve("arrakis")).resolve("level.yml"), "seed: 7\n");
        return new StandInServer(folder, StandInServer.ARRAKIS, standIns).start();
    }

    /**
     * Goes through the server's createWorld, so each planet world is made or loaded under its
     * name, and "overworld" gives a world whose name is no planet.
     */
    private static World world(StandInServer s, String name) {
        return s.server.createWorld(new WorldCreator(name));
    }

    /**
     * The intersection bound lets one helper fire any cancellable event and read the cancelled
     * flag from the event that call returns.
     */
    private static <T extends Event & Cancellable> boolean cancelled(StandInServer s, T event) {
        return s.call(event).isCancelled();
    }

    /**
     * Changes the block before any event fires, so the events below already see the new type in
     * place; the block is returned to serve as the event target.
     */
    private static Block set(World w, int x, int y, int z, Material type) {
        Block block = w.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    @Test void nonNativePlantsAreRefusedPerPlanet() throws Exception {
        try (StandInServer s = start()) {
            World arrakis = s.world("arrakis"), caladan = world(s, "caladan"), giedi = world(s, "giedi_prime"), kaitain = world(s, "kaitain"), other = world(s, "overworld");
            Player p = s.join("Paul", new Location(arrakis, 0.5, Y + 1, 0.5));
            // Arrakis refuses a jungle sapling and tells the player why in exactly one message.
            assertTrue(cancelled(s, new BlockPlaceEvent(set(arrakis, 0, Y, 0, Material.JUNGLE_SAPLING), p)));
            assertEquals(List.of("That plant is not native to this world."), p.getMessages());
            // An oak sapling passes silently: the message count stays at one.
            assertFalse(cancelled(s, new BlockPlaceEvent(set(arrakis, 1, Y, 0, Material.OAK_SAPLING), p)));
            assertEquals(1, p.getMessages().size());
            // StructureGrowEvent carries only a location, so the verdict depends on the sapling
            // set there earlier: the jungle spot at x 0 is refused and the oak spot at x 1 is
            // allowed.
            assertTrue(cancelled(s, new StructureGrowEvent(new Location(arrakis, 0, Y, 0))));
            assertFalse(cancelled(s, new StructureGrowEvent(new Location(arrakis, 1, Y, 0))));
            // Each planet keeps its own list: Caladan takes the jungle sapling but not crimson
            // fungus, Giedi Prime the reverse, and a world whose name is no planet refuses
            // nothing.
            assertFalse(cancelled(s, new BlockPlaceEvent(set(caladan, 0, Y, 0, Material.JUNGLE_SAPLING), p)));
            assertTrue(cancelled(s, new BlockPlaceEvent(set(giedi, 0, Y, 0, Material.OAK_SAPLING), p)));
            assertTrue(cancelled(s, new BlockPlaceEvent(set(caladan, 1, Y, 0, Material.CRIMSON_FUNGUS), p)));
            assertFalse(cancelled(s, new BlockPlaceEvent(set(giedi, 1, Y, 0, Material.CRIMSON_FUNGUS), p)));
            assertFalse(cancelled(s, new BlockPlaceEvent(set(other, 0, Y, 0, Material.JUNGLE_SAPLING), p)));
            // Crop growth is refused on Arrakis and Giedi Prime but allowed on Kaitain; the world
            // name labels any failing case.
            for (World w : List.of(arrakis, giedi, kaitain)) {
                Block crop = set(w, 2, Y, 0, Material.WHEAT);
                assertEquals(w != kaitain, cancelled(s, new BlockGrowEvent(crop, crop.getState())), w.getName());
            }
        }
    }

    /**
     * Fills the whole 16 by 16 area of chunk cx, cz at height Y, so chunk 1, 1 covers world x and
     * z from 16 to 31.
     */
    private static void platform(World w, int cx, int cz, Material type) {
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) set(w, cx * 16 + x, Y, cz * 16 + z, type);
    }

    /**
     * Touching chunks -1 to 1 on both axes loads a 3 by 3 square, so chunk 1, 1 is loaded while
     * its outer neighbours 2, 1 and 1, 2 stay unloaded.
     */
    private static World loaded(World w) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) w.getChunkAt(x, z);
        return w;
    }

    @Test void drySoilWeathersPerPlanetButNotNearWaterOrUnloadedChunks() throws Exception {
        try (StandInServer s = start("CoreProtect")) {
            World arrakis = loaded(s.world("arrakis")), giedi = loaded(world(s, "giedi_prime")), sigma = loaded(world(s, "sigma_draconis_iv"));
            platform(arrakis, 0, 0, Material.GRASS_BLOCK);
            set(arrakis, 8, Y, 8, Material.WATER);
            platform(arrakis, 1, 1, Material.DIRT);
            platform(giedi, 0, 0, Material.GRASS_BLOCK);
            platform(sigma, 0, 0, Material.GRASS_BLOCK);
            // Guards the premise of the edge checks below: the dirt platform in chunk 1, 1 borders
            // chunks that were never loaded.
            assertFalse(arrakis.isChunkLoaded(2, 1) || arrakis.isChunkLoaded(1, 2));
            // Runs 2100 ticks, long enough that the final check can demand at least one change on
            // every platform.
            s.tick(100 + 100 * 20);
            int sand = 0, dirtSand = 0, coarse = 0, snowy = 0;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                // wet marks the 9 by 9 square within 4 blocks of the water at 8, 8, for example x
                // from 4 to 12. edge marks the last 4 rows of the dirt chunk: local x 12 is world
                // x 28, which is within 4 blocks of unloaded chunk 2, starting at world x 32.
                boolean wet = Math.abs(x - 8) <= 4 && Math.abs(z - 8) <= 4, edge = x >= 12 || z >= 12;
                Material grass = arrakis.getBlockAt(x, Y, z).getType(), dirt = arrakis.getBlockAt(16 + x, Y, 16 + z).getType();
                // Grass near water must stay grass; elsewhere on Arrakis grass may turn only to
                // sand.
                if (x == 8 && z == 8) assertEquals(Material.WATER, grass);
                else if (wet) assertEquals(Material.GRASS_BLOCK, grass, x + "," + z);
                else if (grass == Material.SAND) sand++;
                else assertEquals(Material.GRASS_BLOCK, grass);
                // Dirt within reach of an unloaded chunk never changes; the rest may turn to sand,
                // so on Arrakis both grass and dirt dry out.
                if (edge) assertEquals(Material.DIRT, dirt, x + "," + z);
                else if (dirt == Material.SAND) dirtSand++;
                else assertEquals(Material.DIRT, dirt);
                // Giedi Prime grass may become only coarse dirt.
                Material g = giedi.getBlockAt(x, Y, z).getType();
                if (g == Material.COARSE_DIRT) coarse++;
                else assertEquals(Material.GRASS_BLOCK, g);
                // On Sigma Draconis IV the soil stays grass, but a snow layer on top must come
                // with the grass's snowy state set, and the snowy state never appears without
                // snow.
                Block soil = sigma.getBlockAt(x, Y, z);
                boolean snow = soil.getRelative(0, 1, 0).getType() == Material.SNOW;
                assertEquals(Material.GRASS_BLOCK, soil.getType());
                assertEquals(snow, ((Snowable) soil.getBlockData()).isSnowy());
                if (snow) snowy++;
            }
            // Each of the four kinds of change must have happened at least once; the failure
            // message prints the four counts.
            assertTrue(sand > 0 && dirtSand > 0 && coarse > 0 && snowy > 0, sand + " " + dirtSand + " " + coarse + " " + snowy);
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                // Every sand block must appear in the log as a removal of grass_block and a
                // placement of sand, attributed to #DuneClimate at its exact coordinates.
                if (arrakis.getBlockAt(x, Y, z).getType() == Material.SAND) {
                    String at = "by #DuneClimate at arrakis " + x + "," + Y + "," + z + ": minecraft:";
                    assertTrue(s.logged(Level.INFO, "removal " + at + "grass_block"));
                    assertTrue(s.logged(Level.INFO, "placement " + at + "sand"));
                }
                // Snow is logged one block up, at Y + 1, where the layer lies.
                if (sigma.getBlockAt(x, Y + 1, z).getType() == Material.SNOW)
                    assertTrue(s.logged(Level.INFO, "placement by #DuneClimate at sigma_draconis_iv " + x + "," + (Y + 1) + "," + z + ": minecraft:snow"));
            }
        }
    }

    /**
     * Spawns times mobs with a NATURAL spawn reason and sets the killer inside the spawn callback,
     * passing null through as given. It then fires a death event with an empty drop list and keeps
     * only the drops tagged with PART.
     */
    private static List<ItemStack> kills(StandInServer s, World w, Class<? extends LivingEntity> type, Player killer, int times) {
        List<ItemStack> parts = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            LivingEntity mob = w.spawn(new Location(w, 0.5, Y, 0.5), type, CreatureSpawnEvent.SpawnReason.NATURAL, c -> c.setKiller(killer));
            for (ItemStack drop : s.call(new EntityDeathEvent(mob, new ArrayList<>())).getDrops())
                if (drop.getItemMeta().getPersistentDataContainer().has(PART, PersistentDataType.STRING)) parts.add(drop);
        }
        return parts;
    }

    @Test void nativeKillsDropRepairPartsWhoseRecipesNeedRealSpice() throws Exception {
        try (StandInServer s = start()) {
            World kaitain = world(s, "kaitain");
            Player p = s.join("Paul", new Location(kaitain, 2.5, Y, 2.5));
            List<ItemStack> parts = kills(s, kaitain, Cow.class, p, 600);
            // 600 player kills of Kaitain cows must yield at least one part but fewer than 90, a
            // rate under 15 percent; every part is leather tagged as the binding patch.
            assertTrue(parts.size() > 0 && parts.size() < 90, "parts: " + parts.size());
            for (ItemStack part : parts) {
                assertEquals(Material.LEATHER, part.getType());
                assertEquals("starter-binding-patch-v1", part.getItemMeta().getPersistentDataContainer().get(PART, PersistentDataType.STRING));
            }
            // No part drops without a killing player, nor from cows on Caladan.
            assertEquals(0, kills(s, kaitain, Cow.class, null, 600).size());
            assertEquals(0, kills(s, world(s, "caladan"), Cow.class, p, 600).size());
            // Drowned in caladan_nether drop the tool fitting instead.
            List<ItemStack> fittings = kills(s, world(s, "caladan_nether"), Drowned.class, p, 600);
            assertTrue(fittings.size() > 0, "fittings: " + fittings.size());
            for (ItemStack part : fittings) assertEquals("starter-tool-fitting-v1", part.getItemMeta().getPersistentDataContainer().get(PART, PersistentDataType.STRING));

            // Each pair is a recipe key and its base material; every recipe must be exactly that
            // material plus orange dye.
            String[][] recipes = {{"starter_tool_fitting_v1", "IRON_NUGGET"}, {"starter_binding_patch_v1", "LEATHER"},
                {"starter_calibration_piece_v1", "COPPER_INGOT"}, {"starter_repair_plate_v1", "IRON_INGOT"}};
            for (String[] r : recipes) {
                ShapelessRecipe recipe = (ShapelessRecipe) Bukkit.getRecipe(new NamespacedKey("dunerealms", r[0]));
                assertNotNull(recipe, r[0]);
                assertEquals(List.of(Material.valueOf(r[1]), Material.ORANGE_DYE), recipe.getIngredients());
                // The result's part id is the key with underscores turned to hyphens, for example
                // starter_binding_patch_v1 gives starter-binding-patch-v1, the same id seen on
                // kill drops.
                assertEquals(r[0].replace('_', '-'), recipe.getResult().getItemMeta().getPersistentDataContainer().get(PART, PersistentDataType.STRING));
            }

            CraftingInventory grid = new CraftingInventory();
            InventoryView view = new InventoryView(p, grid, p.getInventory());
            Block crafter = set(s.world("arrakis"), 0, Y, 0, Material.CRAFTER);
            // Tries plain orange dye first, then spice from DuneTerrain.spiceItem; only the spice
            // carries item meta, which is how the loop tells them apart.
            for (ItemStack dye : new ItemStack[]{new ItemStack(Material.ORANGE_DYE), DuneTerrain.spiceItem(1)}) {
                boolean spice = dye.hasItemMeta();
                ItemStack[] matrix = {new ItemStack(Material.LEATHER), dye};
                grid.setMatrix(matrix, view);
                // Both dyes match the recipe, but only spice yields a result.
                assertNotNull(grid.getRecipe());
                assertEquals(spice, grid.getResult() != null);
                assertEquals(!spice, cancelled(s, new CraftItemEvent(grid.getRecipe(), view)));
                ((Crafter) crafter.getState()).getInventory().setContents(matrix);
                // The crafter holds the same two items, and crafting with plain dye is cancelled
                // at the crafter block just as in the grid.
                assertEquals(!spice, cancelled(s, new CrafterCraftEvent(crafter, grid.getRecipe(), grid.getRecipe().getResult())));
            }
        }
    }

    /**
     * Moves from standing on one block to standing on another; the .5, 1, .5 offset puts the feet
     * at the centre of the space above each block.
     */
    private static void walk(StandInServer s, Player p, Block from, Block to) {
        s.call(new PlayerMoveEvent(p, from.getLocation().add(.5, 1, .5), to.getLocation().add(.5, 1, .5)));
    }

    /**
     * Right-clicks the block with a brush in hand and reports whether the interaction was
     * cancelled, which is how a restore shows in these tests.
     */
    private static boolean brush(StandInServer s, Player p, Block block) {
        return cancelled(s, new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.BRUSH), block, EquipmentSlot.HAND));
    }

    /** Walks onto the trail block and off it again, wearing it one stage per three rounds. */
    private static void wear(StandInServer s, Player p, Block stone, Block trail, int rounds) {
        // Nine rounds wear grass through three stages to dirt path, while three rounds reach only
        // dirt.
        for (int i = 0; i < rounds; i++) { walk(s, p, stone, trail); walk(s, p, trail, stone); }
    }

    @Test void aBrushRestoresAWornTrailAndBlockChangesClearTheMarkers() throws Exception {
        try (StandInServer s = start("Trails", "CoreProtect")) {
            World w = s.world("arrakis");
            Block stone = set(w, 0, Y, 0, Material.STONE);
            // The snowy data is built first so the restored block can be compared against its
            // exact state, not just its type.
            BlockData snowyGrass = Material.GRASS_BLOCK.createBlockData();
            ((Snowable) snowyGrass).setSnowy(true);
            // Grass blocks in a row along x, one for each case: plain restore, break, place, a
            // path never worn, creative wear and snowy grass.
            Block trail = set(w, 1, Y, 0, Material.GRASS_BLOCK), broken = set(w, 2, Y, 0, Material.GRASS_BLOCK),
                placed = set(w, 3, Y, 0, Material.GRASS_BLOCK), untracked = set(w, 4, Y, 0, Material.DIRT_PATH),
                creative = set(w, 5, Y, 0, Material.GRASS_BLOCK), snowy = set(w, 6, Y, 0, Material.GRASS_BLOCK);
            snowy.setBlockData(snowyGrass);
            Player p = s.join("Paul", stone.getLocation().add(.5, 1, .5)), c = s.join("Gurney", stone.getLocation().add(.5, 1, .5));
            // Gurney plays in creative mode, to show how creative brushing and creative wear are
            // treated.
            c.setGameMode(GameMode.CREATIVE);

            // Nine rounds take the trail to dirt path.
            wear(s, p, stone, trail, 9);
            assertEquals(Material.DIRT_PATH, trail.getType());
            // A brush used by a creative player is not acted on, and the path stays.
            assertFalse(brush(s, c, trail));
            // An interaction already cancelled before the call is left alone, so the path is not
            // restored.
            PlayerInteractEvent claimed = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.BRUSH), trail, EquipmentSlot.HAND);
            claimed.setCancelled(true);
            s.call(claimed);
            assertEquals(Material.DIRT_PATH, trail.getType());
            // A single brush by Paul restores the block to default grass data.
            assertTrue(brush(s, p, trail));
            assertEquals(Material.GRASS_BLOCK.createBlockData(), trail.getBlockData());
            // The log shows the wear undone stage by stage, from dirt path to coarse dirt to dirt
            // to grass. Each stage appears as a removal and then a placement by #trails, and the
            // text up to "] " is cut off before comparing.
            String at = " by #trails at arrakis 1," + Y + ",0: minecraft:";
            assertEquals(List.of("removal" + at + "dirt_path", "placement" + at + "coarse_dirt", "removal" + at + "coarse_dirt",
                "placement" + at + "dirt", "removal" + at + "dirt", "placement" + at + "grass_block[snowy=false]"),
                s.log(Level.INFO).stream().filter(m -> m.contains(at)).map(m -> m.substring(m.indexOf("] ") + 2)).toList());
            // None of this restore is credited to Paul.
            assertFalse(s.logged(Level.INFO, " by Paul "));
            // A second brush on the restored block is not acted on and adds no log line, so the
            // wear record has been cleared.
            int lines = s.log(Level.INFO).size();
            assertFalse(brush(s, p, trail));
            assertEquals(lines, s.log(Level.INFO).size());

            // Snowy grass wears and restores the same way but comes back with snowy=true, and this
            // placement is logged under Paul's name.
            wear(s, p, stone, snowy, 9);
            assertTrue(brush(s, p, snowy));
            assertEquals(snowyGrass, snowy.getBlockData());
            assertTrue(s.logged(Level.INFO, "placement by Paul at arrakis 6," + Y + ",0: minecraft:grass_block[snowy=true]"));

            // Three rounds leave each block as dirt. Breaking one and placing the other clears
            // their wear record, so the brush no longer restores them.
            wear(s, p, stone, broken, 3);
            wear(s, p, stone, placed, 3);
            s.call(new BlockBreakEvent(broken, p));
            s.call(new BlockPlaceEvent(placed, p));
            for (Block b : List.of(broken, placed)) {
                assertFalse(brush(s, p, b));
                assertEquals(Material.DIRT, b.getType());
            }

            // A path set directly and only stepped off was never worn, so the brush leaves it
            // alone.
            walk(s, p, untracked, stone);
            assertFalse(brush(s, p, untracked));
            assertEquals(Material.DIRT_PATH, untracked.getType());

            // Walking in creative mode still wears grass to dirt, yet the brush cannot undo that
            // wear.
            wear(s, c, stone, creative, 3);
            assertEquals(Material.DIRT, creative.getType());
            assertFalse(brush(s, p, creative));
            assertEquals(Material.DIRT, creative.getType());
        }
    }
}
