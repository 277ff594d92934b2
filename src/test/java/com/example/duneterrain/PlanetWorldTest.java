/*
 * Starts servers with chosen plugin config and bukkit.yml contents and checks what enabling the
 * plugin does. That covers the config it writes or upgrades, the severe log and disabled plugin
 * when the planet is bad, generator and biome provider lookup by id, and the planet world made at
 * load. Each test writes its files into a fresh temp folder before start, then reads the saved
 * config, the log, and the world's clock, game rules and spawn.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.generator.ChunkGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 3: enabling, the generator by id, and the planet world at server load. */
class PlanetWorldTest {
    /**
     * One test starts two servers in this folder in turn, so the second finds the world the first
     * created.
     */
    @TempDir Path folder;

    @Test void enableWritesTheConfigAndStartsEveryPart() throws Exception {
        // A null config lets the plugin write its default, which names arrakis as server.planet,
        // and enabling logs one line for each part checked below.
        try (StandInServer s = new StandInServer(folder, null).start()) {
            assertTrue(s.plugin.isEnabled());
            assertEquals("arrakis", FileConfiguration.load(folder.resolve("plugins/DuneTerrain/config.yml").toFile()).getString("server.planet"));
            for (String part : new String[]{"Planet soil weathering active", "Arrakis ecology registered", "registered the arrakis generator", "Four starter repair parts"})
                assertTrue(s.logged(Level.INFO, part), part);
        }
    }

    @Test void anOldFormationRadiusPairIsUpgradedAndSaved() throws Exception {
        // The appended lines fall inside the arrakis planet section; the old 10 and 18 pair is
        // rewritten as 45 and 55 and saved back to config.yml.
        try (StandInServer s = new StandInServer(folder, StandInServer.ARRAKIS + "    darkstone-islands:\n      min-radius: 10\n      max-radius: 18\n").start()) {
            FileConfiguration saved = FileConfiguration.load(folder.resolve("plugins/DuneTerrain/config.yml").toFile());
            assertEquals(45, saved.getInt("planets.arrakis.darkstone-islands.min-radius"));
            assertEquals(55, saved.getInt("planets.arrakis.darkstone-islands.max-radius"));
        }
    }

    @Test void anUnknownOrDisabledPlanetIsSevereAndDisablesThePlugin() throws Exception {
        // Each case uses its own subfolder so the two servers share no files; an unknown planet id
        // is logged as severe and leaves the plugin disabled.
        try (StandInServer s = new StandInServer(folder.resolve("unknown"), "server:\n  planet: dune\n").start()) {
            assertTrue(s.logged(Level.SEVERE, "Invalid server.planet 'dune'"));
            assertFalse(s.plugin.isEnabled());
        }
        // A known planet that is turned off also fails to enable, and no world is made for it.
        try (StandInServer s = new StandInServer(folder.resolve("disabled"), "server:\n  planet: caladan\nplanets:\n  caladan:\n    enabled: false\n").start()) {
            assertTrue(s.logged(Level.SEVERE, "Planet 'caladan' is disabled"));
            assertFalse(s.plugin.isEnabled());
            assertNull(s.world("caladan"));
        }
    }

    @Test void theGeneratorIsFoundByIdOrByTheServerPlanet() throws Exception {
        // This server is never started: the lookups run against the plugin directly, with kaitain
        // turned off in the appended config.
        try (StandInServer s = new StandInServer(folder, StandInServer.ARRAKIS + "  kaitain:\n    enabled: false\n")) {
            // The id Caladan, capitalised, resolves to a generator that decorates, while a blank
            // id still yields a generator, one that does not.
            ChunkGenerator caladan = s.plugin.getDefaultWorldGenerator("w", "Caladan"), blank = s.plugin.getDefaultWorldGenerator("w", " ");
            assertTrue(caladan.shouldGenerateDecorations(null, null, 0, 0));
            assertFalse(blank.shouldGenerateDecorations(null, null, 0, 0));
            // An unknown id or a disabled planet gives null and a severe line naming the cause;
            // the biome provider lookup behaves the same way.
            assertNull(s.plugin.getDefaultWorldGenerator("w", "dune"));
            assertNull(s.plugin.getDefaultWorldGenerator("w", "kaitain"));
            assertNull(s.plugin.getDefaultBiomeProvider("w", "dune"));
            assertTrue(s.logged(Level.SEVERE, "Invalid generator planet 'dune'"));
            assertTrue(s.logged(Level.SEVERE, "Generator planet 'kaitain' is disabled"));
            assertTrue(s.logged(Level.SEVERE, "Invalid biome-provider planet 'dune'"));
        }
    }

    @Test void serverLoadCreatesThePlanetWorldFrozenAtNoonWithASafeSpawn() throws Exception {
        try (StandInServer s = new StandInServer(folder, StandInServer.ARRAKIS + "    spawn:\n      x: 40\n      z: -30\n").start()) {
            World arrakis = s.world("arrakis");
            assertEquals("PlanetChunkGenerator", arrakis.getGenerator().getClass().getSimpleName());
            assertTrue(s.logged(Level.INFO, "Created world 'arrakis' with DuneTerrain."));
            // After 100 ticks the clock still reads 6000 with the daylight cycle off, so the time
            // is held in place.
            s.tick(100);
            assertEquals(6000, arrakis.getTime());
            assertEquals(Boolean.FALSE, arrakis.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
            Location spawn = arrakis.getSpawnLocation();
            // The spawn may move up to 12 blocks on each axis from the configured 40, -30, but it
            // must stand on a solid block with a passable block at the feet.
            assertTrue(Math.abs(spawn.getBlockX() - 40) <= 12 && Math.abs(spawn.getBlockZ() + 30) <= 12);
            assertTrue(spawn.clone().subtract(0, 1, 0).getBlock().getType().isSolid());
            assertTrue(spawn.getBlock().isPassable());
        }
        // Starting again in the same folder finds the world already on disk and logs a warning
        // instead of creating it.
        try (StandInServer s = new StandInServer(folder, null).start()) {
            assertTrue(s.logged(Level.WARNING, "Loaded existing world 'arrakis'"));
        }
    }

    @Test void giediPrimeKeepsItsClockAtMidnightAndAWorldWithoutTheGeneratorIsSevere() throws Exception {
        // bukkit.yml declares giedi_prime with a seed but no generator, so the world loads without
        // the plugin's generator, which is logged as severe.
        Files.writeString(Files.createDirectories(folder).resolve("bukkit.yml"), "worlds:\n  giedi_prime:\n    seed: 1\n");
        try (StandInServer s = new StandInServer(folder, "server:\n  planet: giedi_prime\n").start()) {
            World giedi = s.world("giedi_prime");
            assertTrue(s.logged(Level.SEVERE, "World 'giedi_prime' was loaded without DuneTerrain's generator"));
            // Giedi Prime starts at 18000 and its clock keeps running: ten ticks take it to 18010.
            assertEquals(18000, giedi.getTime());
            s.tick(10);
            assertEquals(18010, giedi.getTime());
        }
    }

    @Test void bukkitYmlNamesTheGeneratorAndBiomeProvider() throws Exception {
        // Here bukkit.yml names the generator with the arrakis id and the biome provider, and the
        // plugin reports that the world loaded with its configured generator.
        Files.writeString(Files.createDirectories(folder).resolve("bukkit.yml"), "worlds:\n  arrakis:\n    generator: DuneTerrain:arrakis\n    biome-provider: DuneTerrain\n");
        try (StandInServer s = new StandInServer(folder, StandInServer.ARRAKIS).start()) {
            assertTrue(s.logged(Level.INFO, "World 'arrakis' was loaded with DuneTerrain's configured generator."));
            assertInstanceOf(ChunkGenerator.class, s.world("arrakis").getGenerator());
            assertEquals("PlanetBiomeProvider", s.world("arrakis").getBiomeProvider().getClass().getSimpleName());
        }
    }
}
