/*
 * Drives the DuneTerrain plugin through a StandInServer by firing Bukkit and Paper events by hand,
 * then checks the blocks, entities, chat messages and log lines that result. Each test calls start
 * first, which seeds the arrakis world and writes the config, then joins players, fires events and
 * ticks. Ticking matters because the bloom announcement and pet appear only on a later tick. The
 * static helpers turn world and player state into counts, so most assertions check that something
 * happened exactly once or not at all. The first three tests cover spice blows and blooms, and the
 * last covers the personal sietch cache.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import io.papermc.paper.event.entity.EntityMoveEvent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Wolf;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7 to 9: the spice blow, the spice bloom and the sietch personal cache. */
class SpiceBlowTest {
    /**
     * JUnit gives each test a fresh folder, so plugin data, configs and level.yml never carry over
     * from one test to the next.
     */
    @TempDir Path folder;
    /** With seed 123 and spacing 256 the blow of cell (0, 0) has its raised centre here, over its base at y 75. */
    static final int BX = 117, BY = 76, BZ = 230;
    /**
     * A wolf counts as a bloom pet when it has a byte under this key; pets checks only that the
     * key is present, not its value.
     */
    static final NamespacedKey PET = new NamespacedKey("dunerealms", "tiny_worm_pet");

    /**
     * level.yml is written before the server is built so that seed 123 always gives the same
     * terrain, which is what puts a generated blow at BX, BY, BZ. The extra text is appended after
     * ARRAKIS, which ends in a newline, so it must start a new top-level section.
     */
    StandInServer start(String extra, String... standIns) throws Exception {
        Files.writeString(Files.createDirectories(folder.resolve("arrakis")).resolve("level.yml"), "seed: 123\n");
        return new StandInServer(folder, StandInServer.ARRAKIS + extra, standIns).start();
    }
    /**
     * Counts every tagged wolf in the world, not only those near one blow, so the tests compare
     * against totals across all blows.
     */
    static long pets(World w) { return w.getEntitiesByClass(Wolf.class).stream().filter(e -> e.getPersistentDataContainer().has(PET, PersistentDataType.BYTE)).count(); }
    /**
     * Counts matching messages, not matches, so each test's "1" means the message was sent once.
     */
    static long said(Player p, String part) { return p.getMessages().stream().filter(m -> m.contains(part)).count(); }
    static long logCount(StandInServer s, String part) { return s.log(Level.INFO).stream().filter(m -> m.contains(part)).count(); }
    /** Surface columns of suspicious sand within the detonation radius (24) of x, z. */
    static int deposits(World w, int x, int z) {
        int n = 0;
        // Scans the 49 by 49 square and keeps offsets with dx²+dz² no more than 576, so (24, 0)
        // counts and (17, 17), at 578, does not. Only the topmost block of each column is tested,
        // so buried sand is not seen and a column counts at most once.
        for (int dx = -24; dx <= 24; dx++) for (int dz = -24; dz <= 24; dz++)
            if (dx * dx + dz * dz <= 576 && w.getBlockAt(x + dx, w.getHighestBlockYAt(x + dx, z + dz), z + dz).getType() == Material.SUSPICIOUS_SAND) n++;
        return n;
    }
    /**
     * A detonation turns the raised centre to glowstone and clears the 3x3 layer one block below
     * it, which is the layer handBuilt lays.
     */
    static void assertDetonated(World w, Block centre) {
        assertEquals(Material.GLOWSTONE, centre.getType());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) assertEquals(Material.AIR, centre.getRelative(dx, -1, dz).getType());
    }
    /** A 3x3 magma layer set into the surface at x, z with a raised magma centre; returns the centre. */
    static Block handBuilt(World w, int x, int z) {
        // The layer replaces the top surface blocks rather than sitting on them, so the centre at
        // y + 1 sits just above it, and getRelative(dx, -1, dz) from the centre reaches the layer.
        int y = w.getHighestBlockYAt(x, z);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) w.getBlockAt(x + dx, y, z + dz).setType(Material.MAGMA_BLOCK);
        Block centre = w.getBlockAt(x, y + 1, z); centre.setType(Material.MAGMA_BLOCK);
        return centre;
    }
    /**
     * The shooter is set before the event is built so the plugin can tell who fired. The tests
     * pass either a hit entity or a hit block, never both.
     */
    static ProjectileHitEvent hit(Projectile projectile, Player shooter, org.bukkit.entity.Entity entity, Block block) {
        projectile.setShooter(shooter); return new ProjectileHitEvent(projectile, entity, block);
    }

    @Test void aGeneratedBlowBloomsWhenItsChunkLoadsAndDetonatesUnderAPlayerWithItsMilestone() throws Exception {
        // The spacing of 256 matches the BX, BY, BZ constants. Joining four blocks west of the
        // centre loads the blow's chunk, which is when the generated blow is placed.
        try (StandInServer s = start("spice-blow:\n  spacing: 256\n", "JarvisTranslator", "DuneCore")) {
            World w = s.world("arrakis");
            Location from = new Location(w, BX - 4.5, BY + 1, BZ + .5);
            Player paul = s.join("Paul", from);
            Block centre = w.getBlockAt(BX, BY, BZ);
            assertEquals(Material.MAGMA_BLOCK, centre.getType());
            assertEquals(Material.MAGMA_BLOCK, centre.getRelative(1, -1, 1).getType());
            // Neither the bloom message nor the pet exists until this tick runs.
            s.tick(1);
            assertEquals(1, said(paul, "Arrakis event: spicebloom at X 117, Y 76, Z 230"));
            assertEquals(1, pets(w));
            // 49 is 7 squared, so every wolf in the world stands within 7 blocks of the centre.
            assertTrue(w.getEntitiesByClass(Wolf.class).stream().allMatch(e -> e.getLocation().distanceSquared(centre.getLocation()) < 49));

            // The count is taken first because the terrain may already hold suspicious sand. The
            // difference then counts only the deposits this blow added.
            int before = deposits(w, BX, BZ);
            // The move ends standing on top of the raised centre, at BY + 1.
            s.call(new PlayerMoveEvent(paul, from, new Location(w, BX + .5, BY + 1, BZ + .5)));
            assertDetonated(w, centre);
            // With no target-value in the config, the log line below shows a target of 15000
            // Solaris, and it yields 1000 deposits.
            assertEquals(1000, deposits(w, BX, BZ) - before);
            assertEquals(1, said(paul, "A spice blow erupted at X 117, Y 76, Z 230 on Arrakis! 1000 deposits surfaced."));
            assertTrue(s.logged(Level.INFO, "Spice blow at 117, 230 deployed 1000 spice deposits (target value 15000 Solaris)."));
            // A receipt is logged for a generated blow set off by a player, with DuneCore loaded.
            // The second test shows that hand-built blows log none.
            assertEquals(1, logCount(s, "Husbandry receipt: Paul husbandry_spice_blow"));
            // Detonating spawns no second pet and sends no second bloom message; the bloom here
            // happened on chunk load.
            assertEquals(1, pets(w));
            assertEquals(1, said(paul, "Arrakis event"));

            // A blow goes off only once. A second walk onto it and an arrow into the glowstone
            // leave the eruption and receipt counts at 1.
            s.call(new PlayerMoveEvent(paul, from, new Location(w, BX + .5, BY + 1, BZ + .5)));
            s.call(hit(new Arrow(), paul, null, centre));
            assertEquals(1, said(paul, "A spice blow erupted"));
            assertEquals(1, logCount(s, "Husbandry receipt"));
        }
    }

    @Test void handBuiltBlowsDetonateForMobsArrowsAndTridentsAtTheEconomyPriceWithoutAMilestone() throws Exception {
        // DuneEss is loaded in this test only. With a target of 14990, a blow yields 600 deposits,
        // where the first test got 1000 from 15000; the test name puts this down to the economy
        // price.
        try (StandInServer s = start("spice-blow:\n  target-value: 14990\n", "JarvisTranslator", "DuneCore", "DuneEss")) {
            World w = s.world("arrakis");
            Player paul = s.join("Paul", w.getSpawnLocation());
            // The blows are 100 blocks apart, well over twice the 24-block radius, so each deposit
            // count sees only its own blow.
            Block walked = handBuilt(w, 40, 40), shot = handBuilt(w, -60, 40), speared = handBuilt(w, 40, -60);
            int y = walked.getY(), before = deposits(w, 40, 40);

            // The cow moves from block x 37 to block x 39 at the centre's height, onto the west
            // layer block (39, y - 1, 40), not onto the centre. Entering any block over the layer
            // is enough to set it off.
            s.call(new EntityMoveEvent(new Cow(), new Location(w, 37.5, y, 40.5), new Location(w, 39.5, y, 40.5)));
            assertDetonated(w, walked);
            assertEquals(600, deposits(w, 40, 40) - before);
            assertEquals(1, said(paul, "600 deposits surfaced."));
            assertTrue(s.logged(Level.INFO, "Spice blow at 40, 40 deployed 600 spice deposits (target value 14990 Solaris)."));
            // A hand-built blow has no chunk-load bloom, so it blooms when it detonates: one
            // message and one pet.
            assertEquals(1, said(paul, "Arrakis event: spicebloom at X 40, Y " + y + ", Z 40"));
            assertEquals(1, pets(w));

            // The arrow strikes the layer block one east of and one below the centre, and that is
            // enough to detonate the blow.
            s.call(hit(new Arrow(), paul, null, shot.getRelative(1, -1, 0)));
            assertDetonated(w, shot);

            // The cow is placed on the centre's column (40, -60) at the centre's height, so a hit
            // on the cow counts as a hit on this blow.
            Cow onBlow = new Cow(); onBlow.teleport(new Location(w, 40.5, speared.getY(), -59.5));
            // An egg hitting the cow leaves the blow intact, while the trident below sets it off,
            // so only some projectile types count.
            s.call(hit(new Egg(), paul, onBlow, null));
            assertEquals(Material.MAGMA_BLOCK, speared.getType());
            s.call(hit(new Trident(), paul, onBlow, null));
            assertDetonated(w, speared);

            // Repeat hits on blows that already went off do nothing. The totals stay at three
            // eruptions, three pets and no receipt.
            s.call(hit(new Arrow(), paul, null, shot.getRelative(1, -1, 0)));
            s.call(new EntityMoveEvent(new Cow(), new Location(w, 37.5, y, 40.5), new Location(w, 39.5, y, 40.5)));
            assertEquals(3, said(paul, "A spice blow erupted"));
            assertEquals(3, pets(w));
            assertFalse(s.logged(Level.INFO, "Husbandry receipt"));
        }
    }

    @Test void blowsInChunksAlreadyLoadedAtServerLoadBloomOncePerPosition() throws Exception {
        try (StandInServer s = start("spice-blow:\n  spacing: 256\n", "DuneCore")) {
            World w = s.world("arrakis");
            Player paul = s.join("Paul", w.getSpawnLocation());
            // The plugin is disabled while the blow's chunk, 117 >> 4 = 7 and 230 >> 4 = 14,
            // loads, so it misses that ChunkLoadEvent.
            s.server.getPluginManager().disablePlugin(s.plugin);
            w.getChunkAt(BX >> 4, BZ >> 4);
            s.server.getPluginManager().enablePlugin(s.plugin);
            // Enabling the plugin alone does not bloom blows in chunks that are already loaded.
            s.tick(1);
            assertEquals(0, pets(w));
            // The reload event makes the plugin look at chunks already loaded, and the bloom
            // follows on the next tick.
            s.call(new ServerLoadEvent(ServerLoadEvent.LoadType.RELOAD));
            s.tick(1);
            assertEquals(1, pets(w));
            assertEquals(1, said(paul, "Arrakis event: spicebloom at X 117, Y 76, Z 230"));

            // Another load of the same chunk and a second reload add no pet or message, even after
            // two ticks. A position blooms once, whichever path reaches it.
            s.call(new ChunkLoadEvent(w.getChunkAt(BX >> 4, BZ >> 4), false));
            s.call(new ServerLoadEvent(ServerLoadEvent.LoadType.RELOAD));
            s.tick(2);
            assertEquals(1, pets(w));
            assertEquals(1, said(paul, "Arrakis event"));
        }
    }

    @Test void aSietchCacheOpensAPersonalCopyThatIsHandedOverAndClaimedOnce() throws Exception {
        // Spacing 256 with seed 123 places a sietch cache chest at 17, 39, 146. Both players stand
        // on top of it.
        try (StandInServer s = start("sietches:\n  spacing: 256\n")) {
            World w = s.world("arrakis");
            Block chest = w.getBlockAt(17, 39, 146);
            Player paul = s.join("Paul", new Location(w, 17.5, 40, 147.5)), chani = s.join("Chani", new Location(w, 17.5, 40, 147.5));
            assertEquals(Material.CHEST, chest.getType());
            // These are the chest's own contents, kept so the last assertion can show that claims
            // never change the real block.
            List<ItemStack> real = Arrays.asList(((Chest) chest.getState()).getSnapshotInventory().getContents());

            // Bukkit fires an interact event for each hand. The off-hand one is left alone and
            // opens nothing, so the cache opens once per click.
            assertFalse(s.call(new PlayerInteractEvent(paul, Action.RIGHT_CLICK_BLOCK, null, chest, EquipmentSlot.OFF_HAND)).isCancelled());
            assertNull(paul.getOpenInventory());
            // The main-hand click is cancelled so the real chest never opens; a 27-slot personal
            // copy opens instead.
            assertTrue(s.call(new PlayerInteractEvent(paul, Action.RIGHT_CLICK_BLOCK, null, chest, EquipmentSlot.HAND)).isCancelled());
            var view = paul.getOpenInventory();
            Inventory cache = view.getTopInventory();
            assertEquals(27, cache.getSize());
            // The four stacks hold 64 + 64 + 64 + 58 = 250 spice, the total checked after the
            // handover.
            int[] spice = {64, 64, 64, 58};
            for (int i = 0; i < 4; i++) {
                assertEquals(Material.ORANGE_DYE, cache.getItem(i).getType());
                assertEquals(spice[i], cache.getItem(i).getAmount());
                assertEquals("spice", cache.getItem(i).getItemMeta().getPersistentDataContainer().get(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING));
            }
            List<Material> gold = List.of(Material.GOLDEN_HELMET, Material.GOLDEN_CHESTPLATE, Material.GOLDEN_LEGGINGS, Material.GOLDEN_BOOTS);
            for (int i = 0; i < 4; i++) {
                assertEquals(gold.get(i), cache.getItem(4 + i).getType());
                assertFalse(cache.getItem(4 + i).getItemMeta().getEnchants().isEmpty());
            }
            assertEquals(new ItemStack(Material.OAK_PLANKS, 32), cache.getItem(8));
            assertEquals(new ItemStack(Material.BREAD, 16), cache.getItem(9));
            assertEquals(10, Arrays.stream(cache.getContents()).filter(Objects::nonNull).count());

            // Slots 1 to 35 are filled with full stone stacks, so only slot 0 is free, which tests
            // partial transfers.
            for (int slot = 1; slot < 36; slot++) paul.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
            // Clicking cache slot 3 cancels the normal click and moves the stack itself: all 58
            // spice go into the empty slot 0.
            assertTrue(s.call(new InventoryClickEvent(view, 3)).isCancelled());
            assertNull(cache.getItem(3));
            assertEquals(58, paul.getInventory().getItem(0).getAmount());
            // Slot 0 already holds 58, so only 6 of the 64 fit. The other 58 stay in the cache and
            // the player is told.
            s.call(new InventoryClickEvent(view, 0));
            assertEquals(58, cache.getItem(0).getAmount());
            assertEquals(64, paul.getInventory().getItem(0).getAmount());
            assertEquals(1, said(paul, "only had room for part of that stack"));
            // Raw slot 30 lies past the 27 cache slots, in the player's own inventory, so the
            // click goes through.
            assertFalse(s.call(new InventoryClickEvent(view, 30)).isCancelled());
            assertTrue(s.call(new InventoryDragEvent(view)).isCancelled());

            // Closing the view hands over all that is left: the 64 already taken plus 58 + 64 + 64
            // still in the cache make the 250.
            for (int slot = 1; slot < 36; slot++) paul.getInventory().setItem(slot, null);
            paul.closeInventory();
            var given = Arrays.stream(paul.getInventory().getContents()).filter(Objects::nonNull).toList();
            assertEquals(250, given.stream().filter(i -> i.getType() == Material.ORANGE_DYE).mapToInt(ItemStack::getAmount).sum());
            assertTrue(given.stream().map(ItemStack::getType).toList().containsAll(gold));
            assertTrue(given.contains(new ItemStack(Material.OAK_PLANKS, 32)) && given.contains(new ItemStack(Material.BREAD, 16)));

            // Each player can claim the cache only once. The second click is still cancelled,
            // opens nothing and explains why.
            assertTrue(s.call(new PlayerInteractEvent(paul, Action.RIGHT_CLICK_BLOCK, null, chest, EquipmentSlot.HAND)).isCancelled());
            assertNull(paul.getOpenInventory());
            assertEquals(1, said(paul, "You have already claimed this sietch cache."));
            // Chani gets a fresh full copy, with slot 0 at 64, so claims are kept per player.
            s.call(new PlayerInteractEvent(chani, Action.RIGHT_CLICK_BLOCK, null, chest, EquipmentSlot.HAND));
            assertEquals(64, chani.getOpenInventory().getTopInventory().getItem(0).getAmount());
            assertEquals(Material.CHEST, chest.getType());
            assertEquals(real, Arrays.asList(((Chest) chest.getState()).getSnapshotInventory().getContents()));
        }
    }
}
