/*
 * Starts servers with generated worlds inside a temporary folder and checks the blocks and biomes
 * they produce. It covers Arrakis dunes, ores, oases and highlands with and without datapack
 * biomes, the same features switched off, the landscape and biomes of four temperate planets, and
 * the structures on Arrakis. Helpers write a seed file and empty biome files, load chunks, and
 * scan or count columns. The structure test generates one seed twice and compares chest positions
 * and loot ids between the two runs.
 */
package com.example.duneterrain;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 to 6: Arrakis terrain and biomes, the temperate planets, and the Arrakis structures. */
class ArrakisTerrainTest {
    /**
     * JUnit supplies a new empty directory for each test, so the servers in a test keep their
     * worlds in separate subfolders of it.
     */
    @TempDir Path folder;
    /**
     * Appended to a config to switch off all four structure kinds, so the terrain tests see
     * terrain only.
     */
    static final String NO_STRUCTURES = "sietches:\n  enabled: false\nspice-blow:\n  enabled: false\ndesert-villages:\n  enabled: false\nharkonnen-fortress:\n  enabled: false\n";
    /**
     * Chests that carry a string under this key are treated as sietch caches. All other chests are
     * checked as ordinary loot chests.
     */
    static final NamespacedKey LOOT_ID = new NamespacedKey("duneterrain", "sietch-loot-id");
    /**
     * The blocks counted as highland rock under a sand cap.
     */
    static final Set<Material> DARK = Set.of(BLACKSTONE, BASALT, POLISHED_BLACKSTONE);

    static String structures(boolean on) {
        String e = "  enabled: " + on + "\n";
        // Every structure kind gets spacing 256, the lowest the fortress accepts, and they are all
        // switched on or off together. The sietches section gets only the nested highlands flag,
        // so the desert sietch keeps its default either way.
        return StandInServer.ARRAKIS + "sietches:\n  spacing: 256\n  highlands:\n  " + e + "desert-villages:\n  spacing: 256\n" + e
                + "harkonnen-fortress:\n  spacing: 256\n" + e + "spice-blow:\n  spacing: 256\n" + e;
    }

    /** The server folder with the world's seed and, when named, datapack biomes. */
    static Path server(Path dir, String world, long seed, String... biomes) throws IOException {
        // Biome files go under the world's datapacks folder in the dunerealms namespace. Each one
        // holds only {}.
        Path w = Files.createDirectories(dir.resolve(world)), pack = w.resolve("datapacks/p/data/dunerealms/worldgen/biome");
        // The world tests rely on the seed written here to get repeatable terrain.
        Files.writeString(w.resolve("level.yml"), "seed: " + seed + "\n");
        for (String biome : biomes) Files.writeString(Files.createDirectories(pack).resolve(biome + ".json"), "{}");
        return dir;
    }

    /**
     * Passes a fixed Random(0), so repeated calls give the generator the same random input.
     */
    static int base(World w, int x, int z, HeightMap map) { return w.getGenerator().getBaseHeight(w, new Random(0), x, z, map); }
    static Material type(World w, int x, int y, int z) { return w.getBlockAt(x, y, z).getType(); }

    /** The rock formation of the active cell (0, 2) with the default highland settings. */
    static RockPlateaus.Shape formation() {
        // Fails at once if cell (0, 2) stops being an active formation cell, since every caller
        // expects a formation there.
        assertTrue(RockPlateaus.activeCell(0, 2));
        long seed = RockPlateaus.formationSeed(0, 2);
        // These arguments must match the generator's default highland settings. Otherwise the
        // centre, radius and sites computed here will not match where the world puts the
        // formation.
        return RockPlateaus.shape(seed, RockPlateaus.centerX(0, 300, 500), RockPlateaus.centerZ(2, 300, 500), RockPlateaus.radius(seed, 45, 55), .02);
    }

    /** Loads n×n chunks from the origin and lists the blocks of the wanted materials between y0 and y1. */
    static Map<Material, List<Block>> scan(World w, int n, int y0, int y1, Set<Material> wanted) {
        Map<Material, List<Block>> found = new EnumMap<>(Material.class);
        for (Material m : wanted) found.put(m, new ArrayList<>());
        // Loads every chunk first, so all scanned columns are generated before any block is read.
        for (int cx = 0; cx < n; cx++) for (int cz = 0; cz < n; cz++) w.getChunkAt(cx, cz);
        // Covers the n×n chunk square from block 0 and includes both y bounds. n = 8 covers 128 by
        // 128 blocks.
        for (int x = 0; x < n * 16; x++) for (int z = 0; z < n * 16; z++) for (int y = y0; y <= y1; y++) {
            Block b = w.getBlockAt(x, y, z);
            if (wanted.contains(b.getType())) found.get(b.getType()).add(b);
        }
        return found;
    }

    /** Counts the first ten Caladan chunks' columns that keep grass where the ground rises over 1.10 a block. */
    static int steepGrass(World w, long seed) {
        int grass = 0;
        for (int x = 0; x < 160; x++) for (int z = 0; z < 16; z++) {
            // The rise is the larger of the x and z height differences across a 4-block span, so
            // rise / 4.0 is the slope per block. A rise of 5 gives 1.25 and counts as steep; a
            // rise of 4 gives 1.00 and does not.
            int rise = Math.max(Math.abs(TemperateLandscape.height(seed, x + 2, z, "caladan") - TemperateLandscape.height(seed, x - 2, z, "caladan")),
                Math.abs(TemperateLandscape.height(seed, x, z + 2, "caladan") - TemperateLandscape.height(seed, x, z - 2, "caladan")));
            // Only steep columns whose block at the landscape height is grass are counted. The
            // caller expects none.
            if (rise / 4.0 > 1.10 && type(w, x, TemperateLandscape.height(seed, x, z, "caladan"), z) == GRASS_BLOCK) grass++;
        }
        return grass;
    }

    /** Columns whose top is not sand over red sand one below the generator's base height, oasis trees aside. */
    static int offDune(World w, int x0, int z0, int size) {
        int bad = 0;
        for (int x = x0; x < x0 + size; x++) for (int z = z0; z < z0 + size; z++) {
            // WORLD_SURFACE counts tree blocks as the top, which is why logs and leaves are
            // skipped below.
            int t = w.getHighestBlockYAt(x, z, HeightMap.WORLD_SURFACE);
            Material top = type(w, x, t, z);
            if (top == OAK_LOG || top == OAK_LEAVES) continue;
            // A column passes only if its top is sand or suspicious sand, sits exactly one below
            // the base height and has red sand beneath it. For example, a base of 71 needs the top
            // at 70.
            if (top != SAND && top != SUSPICIOUS_SAND || t + 1 != base(w, x, z, HeightMap.WORLD_SURFACE) || type(w, x, t - 1, z) != RED_SAND) bad++;
        }
        return bad;
    }

    @Test void arrakisIsDryDunesWithSpiceOresKelpOasesAndDarkstoneHighlands() throws Exception {
        // Swamp pools at level 90 with coverage 1 and oasis trees every 64 blocks are what the
        // kelp and oak-log checks below look for.
        String config = StandInServer.ARRAKIS + "    water:\n      swamp-pools: true\n      level: 90\n      coverage: 1\n    oasis-trees:\n      spacing: 64\n" + NO_STRUCTURES;
        RockPlateaus.Shape rock = formation();
        // Seed 2 keeps the dense-spice field off the 128-block square checked as plain dunes.
        int fx = (int) rock.centerX(), fz = (int) rock.centerZ(), dense[] = DenseSpice.anchor(2, 0, 0, 512);
        try (StandInServer s = new StandInServer(server(folder.resolve("plain"), "arrakis", 2), config).start()) {
            World w = s.world("arrakis");
            // Surface features are looked for in 8×8 chunks between y 50 and 100. Ores are looked
            // for in 2×2 chunks between y -48 and 48.
            Map<Material, List<Block>> found = scan(w, 8, 50, 100, Set.of(SUSPICIOUS_SAND, DRIED_KELP_BLOCK, OAK_LOG));
            found.putAll(scan(w, 2, -48, 48, Set.of(COAL_ORE, EMERALD_ORE)));
            assertEquals(0, offDune(w, 0, 0, 128));
            // Each of the five materials must appear at least once, and its name labels any
            // failure.
            for (Material m : List.of(SUSPICIOUS_SAND, COAL_ORE, EMERALD_ORE, DRIED_KELP_BLOCK, OAK_LOG)) assertFalse(found.get(m).isEmpty(), m.name());
            Block trunk = found.get(OAK_LOG).get(0);
            while (trunk.getType() == OAK_LOG) trunk = trunk.getRelative(0, -1, 0);
            // After the loop walks down the first log's trunk, the block under the lowest log must
            // be sand, so the oasis tree stands on the dune.
            assertEquals(SAND, trunk.getType());

            // Collects the heights along the formation's centre row where sand caps dark rock.
            // More than one distinct height means the highland is terraced.
            Set<Integer> terraces = new HashSet<>();
            for (int x = fx - 60; x <= fx + 60; x++) {
                int t = w.getHighestBlockYAt(x, fz);
                if (type(w, x, t, fz) == SAND && DARK.contains(type(w, x, t - 1, fz))) terraces.add(t);
            }
            int top = w.getHighestBlockYAt(fx, fz);
            // The centre's top must be one of those sand-on-rock heights, and at least two
            // different levels must exist.
            assertTrue(terraces.contains(top) && terraces.size() > 1, terraces.toString());
            // The highland must rise more than 20 blocks above the dune base height the generator
            // reports for the same column.
            assertTrue(top > base(w, fx, fz, HeightMap.WORLD_SURFACE) + 20);
            // Without datapack biome files, both the highland and the dense field report plain
            // desert.
            assertEquals(Biome.DESERT, w.getBiome(fx, top, fz));
            assertEquals(Biome.DESERT, w.getBiome(dense[0], 70, dense[1]));
        }
        // Same seed, but with the dense-spice and dune-highlands biome files present: the same
        // spots must now report the custom biome keys.
        try (StandInServer s = new StandInServer(server(folder.resolve("pack"), "arrakis", 2, "dense-spice", "dune-highlands"), config).start()) {
            World w = s.world("arrakis");
            assertEquals("dunerealms:dune-highlands", w.getBiome(fx, 100, fz).getKey().toString());
            assertTrue(DenseSpice.contains(2, dense[0], dense[1], 512));
            assertEquals("dunerealms:dense-spice", w.getBiome(dense[0], 70, dense[1]).getKey().toString());
            // In the terrain, dense spice shows as an orange terracotta top at the anchor.
            assertEquals(ORANGE_TERRACOTTA, type(w, dense[0], w.getHighestBlockYAt(dense[0], dense[1]), dense[1]));
            // The origin is outside the field, so it stays desert.
            assertEquals(Biome.DESERT, w.getBiome(0, 70, 0));
        }
    }

    @Test void switchedOffHighlandsDenseSpiceOasesAndDepositsLeavePlainDunesWithTheConfiguredBiomeAndOres() throws Exception {
        // The biome is badlands and highlands, oases, dense spice, spice deposit patches and
        // structures are all off. The ores list coal at 0, emerald at 2 and ancient debris at 64,
        // and within y -48 to 48 only emerald may appear.
        String config = "server:\n  planet: arrakis\nplanets:\n  arrakis:\n    surface: SAND\n    filler: RED_SAND\n    biome: badlands\n    highlands:\n      enabled: false\n"
                + "    oasis-trees:\n      enabled: false\n      spacing: 64\n    ores:\n      COAL_ORE: 0\n      EMERALD_ORE: 2\n      ANCIENT_DEBRIS: 64\n"
                + "dense-spice:\n  enabled: false\nspice-deposits:\n  per-chunk: 0\n  patches:\n    enabled: false\n" + NO_STRUCTURES;
        RockPlateaus.Shape rock = formation();
        // The formation centre and field anchor are still computed, so the test can show that
        // nothing special stands there while these features are off.
        int fx = (int) rock.centerX(), fz = (int) rock.centerZ(), dense[] = DenseSpice.anchor(1, 0, 0, 512);
        try (StandInServer s = new StandInServer(server(folder, "arrakis", 1, "dense-spice", "dune-highlands"), config).start()) {
            World w = s.world("arrakis");
            Map<Material, List<Block>> found = scan(w, 8, 50, 100, Set.of(SUSPICIOUS_SAND, OAK_LOG));
            found.putAll(scan(w, 2, -48, 48, Set.of(COAL_ORE, EMERALD_ORE, ANCIENT_DEBRIS)));
            // Both the origin square and a 16-block square around the formation centre must be
            // plain dune.
            assertEquals(0, offDune(w, 0, 0, 128) + offDune(w, fx - 8, fz - 8, 16));
            // Comparing with List.of() prints any stray blocks when the check fails.
            for (Material m : List.of(SUSPICIOUS_SAND, COAL_ORE, ANCIENT_DEBRIS, OAK_LOG)) assertEquals(List.of(), found.get(m), m.name());
            assertFalse(found.get(EMERALD_ORE).isEmpty());
            // The configured badlands biome appears even at the formation centre and the field
            // anchor, although their biome files are present.
            assertEquals(Biome.BADLANDS, w.getBiome(fx, 70, fz));
            assertEquals(Biome.BADLANDS, w.getBiome(dense[0], 70, dense[1]));
        }
    }

    @Test void temperatePlanetsFollowTheirLandscapeWithSeasTreesAndTheirOwnBiomes() throws Exception {
        // Seed 1863 puts rivers, seas and jungle on Caladan and low canyons on Giedi Prime within the first ten chunks.
        for (String planet : List.of("caladan", "kaitain", "giedi_prime", "sigma_draconis_iv"))
            try (StandInServer s = new StandInServer(server(folder.resolve(planet), planet, 1863), "server:\n  planet: " + planet + "\n").start()) {
                // Each planet runs in its own folder with the same seed and a config that names
                // only the planet.
                World w = s.world(planet);
                Set<String> biomes = new HashSet<>();
                int land = 0, sea = 0, trees = 0;
                // Loads the ten chunks along x in chunk row 0, which is the 160 by 16 strip
                // examined below.
                for (int cx = 0; cx < 10; cx++) w.getChunkAt(cx, 0);
                for (int x = 0; x < 160; x++) for (int z = 0; z < 16; z++) {
                    // Takes one biome sample per 4×4 block area.
                    if (x % 4 == 0 && z % 4 == 0) {
                        Biome biome = w.getBiome(x, 64, z);
                        // Every sampled biome must be one that the world's biome provider lists.
                        assertTrue(w.getBiomeProvider().getBiomes(w).contains(biome), planet + " " + biome);
                        biomes.add(biome.getKey().getKey());
                    }
                    // ground is one below the ocean-floor base height, that is, the solid floor
                    // under any water.
                    int t = w.getHighestBlockYAt(x, z, HeightMap.WORLD_SURFACE), ground = base(w, x, z, HeightMap.OCEAN_FLOOR) - 1;
                    Material top = type(w, x, t, z);
                    // Tree blocks, fungus stems and wart blocks included, count as trees and skip
                    // the height check.
                    if (top.name().matches(".*(_LOG|_LEAVES|_STEM|WART_BLOCK)")) trees++;
                    else if (!top.name().matches("SNOW|POPPY|DANDELION|CORNFLOWER|AZURE_BLUET|OXEYE_DAISY")) {
                        // Any other top, apart from snow and flowers lying on the ground, must be
                        // exactly one below the WORLD_SURFACE base height.
                        assertEquals(base(w, x, z, HeightMap.WORLD_SURFACE) - 1, t, planet + " " + x + "," + z);
                        land++;
                    }
                    // A floor below y 64 is sea. Water planets must show water or ice at 64 as
                    // their top, while giedi_prime's top must be the floor itself.
                    if (ground < 64) {
                        sea++;
                        assertEquals(planet.equals("giedi_prime") ? ground : 64, t, planet + " " + x + "," + z);
                        if (!planet.equals("giedi_prime")) assertTrue(Set.of(WATER, ICE).contains(type(w, x, 64, z)));
                    }
                }
                // More than 1000 of the 2560 columns must be land, and at least one must be sea.
                assertTrue(land > 1000 && sea > 0, planet);
                assertFalse(biomes.contains("desert"), planet);
                // The slope check uses the same seed as the world, so it measures the terrain that
                // was actually generated.
                if (planet.equals("caladan")) assertTrue(steepGrass(w, 1863) == 0, "grass on a slope over 1.10");
                if (planet.equals("caladan")) assertTrue(trees > 0 && biomes.contains("river") && biomes.stream().anyMatch(b -> b.contains("jungle")) && biomes.stream().anyMatch(b -> b.contains("ocean")), biomes.toString());
                if (planet.equals("kaitain")) assertTrue(trees > 0 && biomes.stream().anyMatch(b -> b.contains("plains") || b.contains("forest")), biomes.toString());
            }
    }

    @Test void arrakisStructuresStandWhereThePopulatorsPutThemAndRepeatForTheSeed() throws Exception {
        // Maps each chest position to its loot id, as text, in the first world so the second world
        // can be compared against it.
        Map<List<Integer>, String> chests = new HashMap<>();
        // The first of the sites on the default formation when three are asked for. The highland
        // cache is looked for beneath it.
        HighlandSietches.Site site = HighlandSietches.sites(formation(), 3, 3).get(0);
        try (StandInServer s = new StandInServer(server(folder.resolve("first"), "arrakis", 1), structures(true)).start()) {
            World w = s.world("arrakis");
            // 16×16 chunks cover one whole 256-block cell from structures(true), between y 33 and
            // 93.
            Map<Material, List<Block>> found = scan(w, 16, 33, 93, Set.of(CHEST, RED_BED, FLETCHING_TABLE, BLAST_FURNACE, CARTOGRAPHY_TABLE, POLISHED_BLACKSTONE_BRICKS, IRON_BARS, MAGMA_BLOCK));
            int top = w.getHighestBlockYAt(site.x(), site.z());
            // The site must lie on dark highland rock.
            assertTrue(DARK.contains(type(w, site.x(), top - 1, site.z())));
            // The highland cache may lie outside the scanned height range, so the column 3 blocks
            // north of the site is searched down 30 blocks and any chest found there is added.
            for (int y = top; y > top - 30; y--) if (type(w, site.x(), y, site.z() - 3) == CHEST) found.get(CHEST).add(w.getBlockAt(site.x(), y, site.z() - 3));
            List<Block> caches = new ArrayList<>();
            for (Block b : found.get(CHEST)) {
                Chest chest = (Chest) b.getState();
                String id = chest.getPersistentDataContainer().get(LOOT_ID, PersistentDataType.STRING);
                // String.valueOf turns a missing id into the text "null", so chests without ids
                // still compare between the two runs.
                chests.put(List.of(b.getX(), b.getY(), b.getZ()), String.valueOf(id));
                // Chests with a loot id must be named caches. The others must hold at least four
                // bread.
                if (id != null) { assertEquals("Personal Sietch Cache", chest.getCustomName()); caches.add(b); }
                else assertTrue(chest.getSnapshotInventory().containsAtLeast(new ItemStack(BREAD), 4));
            }
            // Exactly two caches. The scanned chests come before the ones added from the column
            // search, so the desert cache comes first.
            assertEquals(2, caches.size());
            Block desert = caches.get(0);
            int water = 0;
            // Counts water in a box 17 wide, 33 high and 29 deep that reaches south from the
            // desert cache. More than 100 water blocks means the reservoir was dug.
            for (int dx = -8; dx <= 8; dx++) for (int dy = -20; dy <= 12; dy++) for (int dz = 0; dz <= 28; dz++) if (desert.getRelative(dx, dy, dz).getType() == WATER) water++;
            assertTrue(water > 100, "reservoir " + water);
            // The highland cache must lie more than 10 blocks below the surface and within
            // Manhattan distance 3 of the site.
            assertTrue(caches.get(1).getY() < top - 10 && Math.abs(caches.get(1).getX() - site.x()) + Math.abs(caches.get(1).getZ() - site.z()) <= 3);
            // Six distinct chests in all, eight red beds and one of each workstation.
            assertEquals(6, chests.size());
            assertEquals(8, found.get(RED_BED).size());
            for (Material m : List.of(FLETCHING_TABLE, BLAST_FURNACE, CARTOGRAPHY_TABLE)) assertEquals(1, found.get(m).size(), m.name());
            // More than 500 polished blackstone bricks plus some iron bars show that the fortress
            // was built.
            assertTrue(found.get(POLISHED_BLACKSTONE_BRICKS).size() > 500 && !found.get(IRON_BARS).isEmpty());

            int bx = 8, bz = 8;
            // Searches x from 8 upward, and z from 8 to 247 in each column, for the first position
            // that DuneTerrain.generatedSpiceBlow reports at spacing 256.
            while (!DuneTerrain.generatedSpiceBlow(bx, bz, 256)) if (++bz == 248) { bz = 8; bx++; }
            int y = w.getHighestBlockYAt(bx, bz);
            // A spice blow is a magma top over a 3×3 magma layer. 1 + 9 = 10, matching the whole
            // magma count of the scan, so exactly one blow exists.
            assertEquals(MAGMA_BLOCK, type(w, bx, y, bz));
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) assertEquals(MAGMA_BLOCK, type(w, bx + dx, y - 1, bz + dz));
            assertEquals(10, found.get(MAGMA_BLOCK).size());
        }
        // A new folder with the same seed must rebuild the same chests with the same loot ids.
        try (StandInServer s = new StandInServer(server(folder.resolve("second"), "arrakis", 1), structures(true)).start()) {
            World w = s.world("arrakis");
            Map<List<Integer>, String> again = new HashMap<>();
            for (List<Integer> p : chests.keySet()) {
                // Loads the 3×3 chunks around each recorded chest, so its chunk and the chunks
                // next to it are generated before the block is read.
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) w.getChunkAt((p.get(0) >> 4) + dx, (p.get(2) >> 4) + dz);
                // Positions that no longer hold a chest are skipped, so they show up as missing
                // keys in the comparison.
                if (w.getBlockAt(p.get(0), p.get(1), p.get(2)).getState() instanceof Chest chest)
                    again.put(p, String.valueOf(chest.getPersistentDataContainer().get(LOOT_ID, PersistentDataType.STRING)));
            }
            assertEquals(chests, again);
        }
    }

    @Test void switchedOffStructuresAreNotBuiltWhileTheDesertSietchStays() throws Exception {
        // The site is computed even though highland sietches are off, so the test can show nothing
        // was dug beneath it.
        HighlandSietches.Site site = HighlandSietches.sites(formation(), 3, 3).get(0);
        try (StandInServer s = new StandInServer(server(folder, "arrakis", 1), structures(false)).start()) {
            World w = s.world("arrakis");
            Map<Material, List<Block>> found = scan(w, 16, 33, 93, Set.of(CHEST, RED_BED, FLETCHING_TABLE, POLISHED_BLACKSTONE_BRICKS, IRON_BARS, MAGMA_BLOCK));
            // The only chest left is the desert sietch's cache, identified by its loot id.
            assertEquals(1, found.get(CHEST).size());
            assertNotNull(((Chest) found.get(CHEST).get(0).getState()).getPersistentDataContainer().get(LOOT_ID, PersistentDataType.STRING));
            for (Material m : List.of(RED_BED, FLETCHING_TABLE, POLISHED_BLACKSTONE_BRICKS, IRON_BARS, MAGMA_BLOCK)) assertEquals(List.of(), found.get(m), m.name());
            int top = w.getHighestBlockYAt(site.x(), site.z());
            // No chest may appear in the 30 blocks below the site's column.
            for (int y = top; y > top - 30; y--) assertFalse(type(w, site.x(), y, site.z() - 3) == CHEST);
        }
    }
}
