/*
 * Tests fauna behaviour on a running arrakis server by spawning entities, firing events through
 * the server and ticking it, then checking entity state, drops, attributes and log lines. It
 * covers natural spawn rolls and caps, removal of unwanted mobs, wolves marked as tiny worm pets,
 * armadillo jerboas with item-display models, a spider marked as a big mama, chicken chukkas,
 * item-definition checks one second after start, and behaviour when definitions are missing or the
 * plugin is disabled. Helpers mark entities and items through persistent data keys.
 */
package com.example.duneterrain;

import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.CUSTOM;
import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.NATURAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Armadillo;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Spider;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockCookEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 to 14 and 19: Arrakis spawn rules, tiny worm pets, jerboas, chukkas, native items and disabling. */
class FaunaTest {
    /**
     * JUnit supplies a new empty directory for each test.
     */
    @TempDir Path folder;
    /**
     * Keys the tests read or set directly. EI holds the id string of custom items. The others mark
     * pets, the boost expiry time, jerboas, mother-rolled jerboas, chukkas, and which entity a
     * display model follows.
     */
    static final NamespacedKey EI = new NamespacedKey("executableitems", "ei-id"), PET = new NamespacedKey("dunerealms", "tiny_worm_pet"),
            BOOST = new NamespacedKey("dunerealms", "worm_water_until"), JERBOA = new NamespacedKey("dunerealms", "jerboa"),
            ROLLED = new NamespacedKey("dunerealms", "jerboa_mother_rolled"), CHUKKA = new NamespacedKey("dunerealms", "chukka"),
            MODEL = new NamespacedKey("dunerealms", "fauna_model_for");
    /**
     * Every marker is stored as a single byte.
     */
    static final PersistentDataType<Byte, Byte> B = PersistentDataType.BYTE;

    static StandInServer server(Path dir, String... standIns) throws Exception {
        // Each server gets an arrakis world with seed 7 and the Arrakis config. Any extra names
        // are passed through to StandInServer unchanged.
        Files.createDirectories(dir.resolve("arrakis"));
        Files.writeString(dir.resolve("arrakis/level.yml"), "seed: 7\n");
        return new StandInServer(dir, StandInServer.ARRAKIS, standIns).start();
    }
    /**
     * Every spawn is at y 200 and z 0, so entities differ only by x. The tests use x 0, 300 and
     * 600 to keep groups apart for the nearby checks.
     */
    static <T extends Entity> T spawn(World w, double x, Class<T> type, SpawnReason reason, Consumer<? super T> setup) {
        return w.spawn(new Location(w, x, 200, 0), type, reason, setup);
    }
    /**
     * Moves an entity built with new, such as a bred child or a dropped item, to the test
     * position.
     */
    static <T extends Entity> T at(World w, double x, T entity) { entity.teleport(new Location(w, x, 200, 0)); return entity; }
    /**
     * The pet marker is set in the spawn setup, before the entity is added to the world.
     */
    static Wolf pet(World w, double x) { return spawn(w, x, Wolf.class, CUSTOM, e -> e.getPersistentDataContainer().set(PET, B, (byte) 1)); }
    /**
     * Returns a setup action that sets a byte marker. Passed to spawn, it runs before the entity
     * is added.
     */
    static Consumer<Entity> tag(NamespacedKey key, int value) { return e -> e.getPersistentDataContainer().set(key, B, (byte) value); }
    /**
     * Custom items are plain paper that carries an id under the EI key.
     */
    static ItemStack ei(String id, int amount) {
        ItemStack stack = new ItemStack(Material.PAPER, amount); ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(EI, PersistentDataType.STRING, id); stack.setItemMeta(meta); return stack;
    }
    /**
     * Returns null for a null stack or for an item without an id.
     */
    static String id(ItemStack stack) { return stack == null ? null : stack.getItemMeta().getPersistentDataContainer().get(EI, PersistentDataType.STRING); }
    /**
     * The list is mutable so event handlers can change the drops.
     */
    static List<ItemStack> drops(ItemStack... vanilla) { return new ArrayList<>(List.of(vanilla)); }
    static double value(LivingEntity e, Attribute a) { return e.getAttribute(a).getValue(); }
    /**
     * Copies the entities, so later spawns or removals do not change a list that is being checked.
     */
    static <T extends Entity> List<T> all(World w, Class<T> type) { return List.copyOf(w.getEntitiesByClass(type)); }
    static List<Armadillo> jerboas(World w) { return all(w, Armadillo.class).stream().filter(a -> a.getPersistentDataContainer().has(JERBOA, B)).toList(); }
    static ItemDisplay model(World w, Entity of) {
        // Finds the display whose stored string equals the followed entity's UUID, or returns
        // null.
        return all(w, ItemDisplay.class).stream().filter(d -> of.getUniqueId().toString().equals(d.getPersistentDataContainer().get(MODEL, PersistentDataType.STRING))).findFirst().orElse(null);
    }
    /**
     * Puts the held item in slot 0, the selected hotbar slot of a newly joined player, before
     * building the event.
     */
    static PlayerInteractEntityEvent click(Player p, Entity e, ItemStack held) { p.getInventory().setItem(0, held); return new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND); }

    @Test void naturalSpawnsOnArrakisFollowTheRollsCapsAndProtections() throws Exception {
        try (StandInServer s = server(folder)) {
            World w = s.world("arrakis");
            // All four natural chickens must become chukkas.
            for (int i = 0; i < 4; i++) spawn(w, 0, Chicken.class, NATURAL, null);
            assertEquals(4, all(w, Chicken.class).stream().filter(c -> c.getPersistentDataContainer().has(CHUKKA, B)).count());
            // Rabbits spawned by custom means become jerboas within five ticks.
            for (int i = 0; i < 4; i++) spawn(w, 0, Rabbit.class, CUSTOM, null);
            s.tick(5);
            assertEquals(4, jerboas(w).size());
            // Floods x 0, next to four jerboas and four chukkas, with 400 natural rabbit spawns.
            for (int i = 0; i < 400; i++) spawn(w, 0, Rabbit.class, NATURAL, null);
            s.tick(1);
            assertTrue(all(w, Rabbit.class).isEmpty(), "four jerboas nearby stop natural rabbits");
            assertEquals(4, all(w, Chicken.class).size(), "four chukkas nearby stop rolled chukkas");
            // At x 300, away from the first group, only 11 of 400 natural rabbits survive: 4
            // jerboas plus 11 reaches the world cap of 15.
            for (int i = 0; i < 400; i++) spawn(w, 300, Rabbit.class, NATURAL, null);
            List<Rabbit> rabbits = all(w, Rabbit.class);
            assertEquals(11, rabbits.size(), "fifteen rabbits and jerboas per world");
            assertTrue(rabbits.stream().allMatch(r -> r.getRabbitType() == Rabbit.Type.GOLD && "Jerboa".equals(r.getCustomName())));
            // After five more ticks the 11 gold rabbits have become jerboas, leaving 15 jerboas
            // and no plain rabbit.
            s.tick(5);
            assertTrue(all(w, Rabbit.class).isEmpty());
            assertEquals(15, jerboas(w).size());
            // Chickens also went from 4 to the cap of 15 during the rabbit spawns and ticks, and
            // every one is a chukka.
            List<Chicken> chickens = all(w, Chicken.class);
            assertEquals(15, chickens.size(), "rolled chukkas up to the world cap");
            assertTrue(chickens.stream().allMatch(c -> c.getPersistentDataContainer().has(CHUKKA, B)));
            // With the cap reached, a further natural chicken is invalid at once.
            assertFalse(spawn(w, 0, Chicken.class, NATURAL, null).isValid());

            // Between 120 and 280 of 400 unnamed natural camels must survive, so the roll keeps
            // roughly 30 to 70 percent.
            long camels = IntStream.range(0, 400).filter(i -> spawn(w, 600, Camel.class, NATURAL, null).isValid()).count();
            assertTrue(camels > 120 && camels < 280, camels + " of 400 camels");
            // Named camels are all kept, whatever the roll.
            assertTrue(IntStream.range(0, 30).allMatch(i -> spawn(w, 600, Camel.class, NATURAL, c -> c.customName(Component.text("Kept"))).isValid()));

            // An unnamed natural spider is invalid at once.
            assertFalse(spawn(w, 0, Spider.class, NATURAL, null).isValid());
            // The named spider survives. The custom spider and the smuggler-marked trader stay
            // valid until the next tick and are then removed, while the trader that also has a
            // quest_character string stays.
            Spider named = spawn(w, 0, Spider.class, NATURAL, e -> e.customName(Component.text("Shelob"))), custom = spawn(w, 0, Spider.class, CUSTOM, null);
            WanderingTrader retired = spawn(w, 0, WanderingTrader.class, CUSTOM, tag(new NamespacedKey("dunecore", "smuggler"), 1)),
                    quest = spawn(w, 0, WanderingTrader.class, CUSTOM, e -> { tag(new NamespacedKey("dunecore", "smuggler"), 1).accept(e);
                        e.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "quest_character"), PersistentDataType.STRING, "guide"); });
            assertTrue(custom.isValid() && retired.isValid());
            s.tick(1);
            assertFalse(custom.isValid(), "an unprotected added mob is removed a tick later");
            assertFalse(retired.isValid());
            assertTrue(named.isValid() && quest.isValid());
        }
    }

    @Test void tinyWormPetsAreTamedHealedBoostedBredAndMourned() throws Exception {
        try (StandInServer s = server(folder, "SCore")) {
            World w = s.world("arrakis");
            // Two marked wolves, so a tamed pet and a mate are ready for breeding later.
            Wolf pet = pet(w, 0), mate = pet(w, 2);
            s.tick(1);
            Player p = s.join("Paul", new Location(w, 0, 200, 1));
            // Feeding jerboa stew from a stack of 2 tames the pet to the clicking player and uses
            // up one stew.
            s.call(click(p, pet, ei("jerboa_stew", 2)));
            assertEquals(p.getUniqueId(), pet.getOwnerUniqueId());
            assertEquals(1, p.getInventory().getItem(0).getAmount());
            pet.setHealth(2);
            // A second click with the one remaining stew at health 2 heals the pet to 8. The
            // player then holds at least two bowls, one from each stew.
            s.call(new PlayerInteractEntityEvent(p, pet, EquipmentSlot.HAND));
            assertEquals(8, pet.getHealth());
            assertTrue(p.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 2));

            pet.setHealth(4);
            // At health 4 the water vial raises max health from 8 to 10 and attack from 2 to 2.5,
            // heals the pet to 5 and adds regeneration.
            s.call(click(p, pet, ei("jerboa_water_vial", 1)));
            assertEquals(new ItemStack(Material.GLASS_BOTTLE), p.getInventory().getItem(0), "the vial is used up and a bottle handed back");
            assertEquals(10, value(pet, Attribute.MAX_HEALTH), 1e-9);
            assertEquals(2.5, value(pet, Attribute.ATTACK_DAMAGE), 1e-9);
            assertEquals(5, pet.getHealth(), 1e-9);
            assertNotNull(pet.getPotionEffect(PotionEffectType.REGENERATION));
            // Removes every modifier from both attributes. The periodic check within 20 ticks must
            // restore them, because the boost expiry is still in the future.
            for (Attribute a : List.of(Attribute.MAX_HEALTH, Attribute.ATTACK_DAMAGE)) { AttributeInstance i = pet.getAttribute(a); List.copyOf(i.getModifiers()).forEach(i::removeModifier); }
            s.tick(20);
            assertEquals(10, value(pet, Attribute.MAX_HEALTH), 1e-9, "the maintain restores a running boost");
            assertEquals(2.5, value(pet, Attribute.ATTACK_DAMAGE), 1e-9);

            Wolf pup = at(w, 1, new Wolf());
            // A pup bred from two pets gets the pet marker, is a baby and belongs to the breeder.
            s.call(new EntityBreedEvent(pup, pet, mate, p, null));
            assertTrue(pup.getPersistentDataContainer().has(PET, B) && !pup.isAdult());
            assertEquals(p.getUniqueId(), pup.getOwnerUniqueId());
            // Suffocation damage is cancelled for pets, while fall damage still applies.
            assertTrue(s.call(new EntityDamageEvent(pet, DamageCause.SUFFOCATION, 2)).isCancelled());
            assertFalse(s.call(new EntityDamageEvent(pet, DamageCause.FALL, 2)).isCancelled());

            // On death the vanilla bone is replaced by exactly two drops: spice marked by the
            // dunerealms item key, and a worm memorial bone item.
            List<ItemStack> drops = s.call(new EntityDeathEvent(pet, drops(new ItemStack(Material.BONE)))).getDrops();
            assertEquals(2, drops.size());
            assertEquals("spice", drops.get(0).getItemMeta().getPersistentDataContainer().get(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING));
            assertEquals("worm_memorial_bone", id(drops.get(1)));
        }
    }

    @Test void aVetoedTameUsesNothingAndAnExpiredBoostIsStripped() throws Exception {
        try (StandInServer s = server(folder, "SCore")) {
            World w = s.world("arrakis");
            Wolf wild = pet(w, 0), owned = pet(w, 2);
            s.tick(1);
            Player p = s.join("Paul", new Location(w, 0, 200, 1));
            // This listener cancels the tame of the wild pet only.
            s.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler public void veto(EntityTameEvent e) { if (e.getEntity() == wild) e.setCancelled(true); }
            }, s.plugin);
            // The vetoed tame keeps the single stew in hand and hands out no bowl.
            s.call(click(p, wild, ei("jerboa_stew", 1)));
            assertFalse(wild.isTamed());
            assertEquals(1, p.getInventory().getItem(0).getAmount());
            assertFalse(p.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 1));

            owned.setOwner(p);
            s.call(click(p, owned, ei("jerboa_water_vial", 1)));
            owned.setHealth(10);
            // Sets the boost expiry one second in the past. Within 20 ticks the boost is removed:
            // max health back to 8, attack 2, health cut to 8, regeneration cleared and the key
            // deleted.
            owned.getPersistentDataContainer().set(BOOST, PersistentDataType.LONG, System.currentTimeMillis() - 1000);
            s.tick(20);
            assertEquals(8, value(owned, Attribute.MAX_HEALTH), 1e-9);
            assertEquals(2, value(owned, Attribute.ATTACK_DAMAGE), 1e-9);
            assertEquals(8, owned.getHealth(), 1e-9);
            assertNull(owned.getPotionEffect(PotionEffectType.REGENERATION));
            assertFalse(owned.getPersistentDataContainer().has(BOOST));
        }
    }

    @Test void rabbitsAndOldCatsBecomeModelledJerboasThatBreedInLittersOfFour() throws Exception {
        try (StandInServer s = server(folder, "SCore", "JarvisTranslator")) {
            World w = s.world("arrakis");
            Rabbit rabbit = spawn(w, 0, Rabbit.class, CUSTOM, null);
            // A cat with the jerboa and mother-rolled markers and age -24000 is a baby, so it must
            // come back as a baby jerboa.
            Cat cat = spawn(w, 5, Cat.class, CUSTOM, c -> { tag(JERBOA, 1).accept(c); tag(ROLLED, 1).accept(c); c.setAge(-24000); });
            s.tick(5);
            // Both originals are removed and replaced by two jerboas.
            assertFalse(rabbit.isValid() || cat.isValid());
            assertEquals(2, jerboas(w).size());
            Armadillo adult = jerboas(w).stream().filter(Armadillo::isAdult).findFirst().orElseThrow(),
                    baby = jerboas(w).stream().filter(a -> !a.isAdult()).findFirst().orElseThrow();
            // The mother-rolled marker is carried over to both jerboas.
            assertTrue(adult.getPersistentDataContainer().has(ROLLED, B) && baby.getPersistentDataContainer().has(ROLLED, B));
            ItemDisplay model = model(w, adult);
            // The armadillo is made invisible and its look comes from the item display.
            assertTrue(model != null && adult.isInvisible());
            // Four ticks after a teleport, the model has followed to the new x and z.
            adult.teleport(new Location(w, 3, 200, 2));
            s.tick(4);
            assertEquals(3, model.getLocation().getX(), 1e-9);
            assertEquals(2, model.getLocation().getZ(), 1e-9);
            float lift = model.getTransformation().getTranslation().y;
            // Once the model is removed, a new one appears within four ticks with the same
            // vertical offset.
            model.remove();
            s.tick(4);
            model = model(w, adult);
            assertEquals(lift, model.getTransformation().getTranslation().y, 1e-6);

            Player p = s.join("Paul", new Location(w, 0, 200, 1));
            // A spice block fed to an adult is used up and adds four babies at once: 2 + 4 = 6
            // jerboas, of which 1 + 4 = 5 are babies. An INFO line mentions
            // husbandry_instant_litter.
            s.call(click(p, adult, ei("spice_block", 1)));
            assertNull(p.getInventory().getItem(0));
            assertEquals(6, jerboas(w).size());
            assertEquals(5, jerboas(w).stream().filter(a -> !a.isAdult()).count());
            assertTrue(s.logged(Level.INFO, "husbandry_instant_litter"));
            // Refined spice instead puts the adult into love mode for 600 ticks and is used up.
            s.call(click(p, adult, ei("refined_spice", 1)));
            assertEquals(600, adult.getLoveModeTicks());
            assertNull(p.getInventory().getItem(0));
            Armadillo child = at(w, 3, new Armadillo());
            // Breeding the adult with the baby gives a child marked as a jerboa and still a baby,
            // and the jerboa count rises by three, from 6 to 9.
            s.call(new EntityBreedEvent(child, adult, baby, p, null));
            assertTrue(child.getPersistentDataContainer().has(JERBOA, B) && !child.isAdult());
            assertEquals(9, jerboas(w).size());

            Item scute = at(w, 3, new Item()); scute.setItemStack(new ItemStack(Material.ARMADILLO_SCUTE));
            // Scute drops from a jerboa are cancelled.
            assertTrue(s.call(new EntityDropItemEvent(adult, scute)).isCancelled());
            // The death drops start with jerboa raw meat and jerboa hide, and every drop carries
            // an id, so the vanilla scute is gone.
            List<String> ids = s.call(new EntityDeathEvent(adult, drops(new ItemStack(Material.ARMADILLO_SCUTE)))).getDrops().stream().map(FaunaTest::id).toList();
            assertEquals(List.of("jerboa_raw_meat", "jerboa_hide"), ids.subList(0, 2));
            assertFalse(ids.contains(null));
            // The dead jerboa's model is removed along with it.
            assertFalse(model.isValid());
            ItemDisplay babyModel = model(w, baby);
            // Unloading a chunk's entities also removes the baby's model.
            s.call(new EntitiesUnloadEvent(baby.getLocation().getChunk(), List.of(baby)));
            assertFalse(babyModel.isValid());
        }
    }

    @Test void aBigMamaTargetsOnlyItsAttacker() throws Exception {
        try (StandInServer s = server(folder)) {
            World w = s.world("arrakis");
            // A spider with jerboa marker value 2 is treated as a big mama.
            Spider mama = spawn(w, 0, Spider.class, CUSTOM, tag(JERBOA, 2));
            Player attacker = s.join("Rabban", new Location(w, 2, 200, 0)), bystander = s.join("Feyd", new Location(w, 4, 200, 0));
            // Before anyone has hit it, even targeting the player who will attack is cancelled.
            assertTrue(s.call(new EntityTargetLivingEntityEvent(mama, attacker)).isCancelled());
            // A melee hit makes that attacker a valid target, while the bystander still is not.
            s.call(new EntityDamageByEntityEvent(attacker, mama, DamageCause.ENTITY_ATTACK, 1));
            assertFalse(s.call(new EntityTargetLivingEntityEvent(mama, attacker)).isCancelled());
            assertTrue(s.call(new EntityTargetLivingEntityEvent(mama, bystander)).isCancelled());
            // Within five ticks the spider targets the attacker on its own.
            s.tick(5);
            assertEquals(attacker, mama.getTarget());
            Arrow arrow = at(w, 4, new Arrow()); arrow.setShooter(bystander);
            // An arrow counts as damage from its shooter, so the bystander becomes a valid target
            // too.
            s.call(new EntityDamageByEntityEvent(arrow, mama, DamageCause.PROJECTILE, 1));
            assertFalse(s.call(new EntityTargetLivingEntityEvent(mama, bystander)).isCancelled());
        }
    }

    @Test void chukkasLayNativeEggsBreedTaggedAndDropChukkaMeatWithReceipts() throws Exception {
        try (StandInServer s = server(folder, "SCore", "JarvisTranslator")) {
            World w = s.world("arrakis");
            // Natural chickens become chukkas, so the hen and the cock are both chukkas.
            Chicken hen = spawn(w, 0, Chicken.class, NATURAL, null), cock = spawn(w, 1, Chicken.class, NATURAL, null);
            Player p = s.join("Paul", new Location(w, 0, 200, 1));
            Item laid = at(w, 0, new Item()); laid.setItemStack(new ItemStack(Material.EGG));
            // An egg laid by a chukka is swapped for a chukka egg item.
            s.call(new EntityDropItemEvent(hen, laid));
            assertEquals("chukka_egg", id(laid.getItemStack()));
            Egg thrown = at(w, 0, new Egg()); thrown.setItem(ei("jerboa_egg", 1));
            // A thrown egg carrying the jerboa_egg id never hatches, while a plain egg keeps
            // vanilla hatching.
            assertFalse(s.call(new PlayerEggThrowEvent(p, thrown, true)).isHatching());
            thrown.setItem(new ItemStack(Material.EGG));
            assertTrue(s.call(new PlayerEggThrowEvent(p, thrown, true)).isHatching());

            Chicken chick = at(w, 0, new Chicken());
            // The bred chick gets the chukka marker, and an INFO receipt names the breeder, the
            // action and the chick's UUID.
            s.call(new EntityBreedEvent(chick, hen, cock, p, null));
            assertTrue(chick.getPersistentDataContainer().has(CHUKKA, B));
            assertTrue(s.logged(Level.INFO, "Fauna receipt: Paul chukka/breed " + chick.getUniqueId()));
            hen.setKiller(p);
            // On a player kill the raw and cooked chicken drops are replaced. The bone stays
            // first, followed by three chukka raw meat, as many as the 1 + 2 chicken items, and a
            // kill receipt is logged.
            List<ItemStack> drops = s.call(new EntityDeathEvent(hen, drops(new ItemStack(Material.CHICKEN), new ItemStack(Material.COOKED_CHICKEN, 2), new ItemStack(Material.BONE)))).getDrops();
            assertEquals(2, drops.size());
            assertEquals(Material.BONE, drops.get(0).getType());
            assertEquals("chukka_raw_meat", id(drops.get(1)));
            assertEquals(3, drops.get(1).getAmount());
            assertTrue(s.logged(Level.INFO, "Fauna receipt: Paul chukka/kill " + hen.getUniqueId()));
        }
    }

    @Test void nativeItemsAreVerifiedASecondAfterStartAndFurnacesCookNativeMeat() throws Exception {
        try (StandInServer s = server(folder, "SCore")) {
            // After 19 ticks the success line is still missing and after 20 it is logged, so the
            // check runs once a second has passed.
            s.tick(19);
            assertFalse(s.logged(Level.INFO, "verified all seven native item definitions"));
            s.tick(1);
            assertTrue(s.logged(Level.INFO, "verified all seven native item definitions"));
            Block furnace = s.world("arrakis").getBlockAt(0, 70, 0);
            // Cooking native raw meat gives the native cooked item instead of vanilla cooked
            // rabbit or chicken.
            assertEquals("jerboa_cooked_meat", id(s.call(new BlockCookEvent(furnace, ei("jerboa_raw_meat", 1), new ItemStack(Material.COOKED_RABBIT))).getResult()));
            assertEquals("chukka_cooked_meat", id(s.call(new BlockCookEvent(furnace, ei("chukka_raw_meat", 1), new ItemStack(Material.COOKED_CHICKEN))).getResult()));
        }
    }

    @Test void missingNativeDefinitionsKeepTheFurnaceInputAndFallBackOnDrops() throws Exception {
        Path partial = folder.resolve("partial");
        // Reads the item definitions shipped with the test resources and writes a copy without the
        // chukka_cooked_meat line before the server starts.
        String shipped = new String(StandInServer.class.getClassLoader().getResourceAsStream("stand-ins/SCore/items.yml").readAllBytes());
        Files.createDirectories(partial.resolve("plugins/SCore"));
        Files.writeString(partial.resolve("plugins/SCore/items.yml"), shipped.replaceAll("(?m)^chukka_cooked_meat:.*\\R", ""));
        try (StandInServer s = server(partial, "SCore")) {
            World w = s.world("arrakis");
            // Without the cooked definition the cook is cancelled, and the result carries no
            // native id.
            BlockCookEvent cook = s.call(new BlockCookEvent(w.getBlockAt(0, 70, 0), ei("chukka_raw_meat", 1), new ItemStack(Material.COOKED_CHICKEN)));
            assertTrue(cook.isCancelled());
            assertNull(id(cook.getResult()));
            // A burning chukka's cooked chicken drop is dropped altogether, leaving only the bone.
            Chicken burning = spawn(w, 0, Chicken.class, NATURAL, c -> c.setFireTicks(100));
            List<ItemStack> drops = s.call(new EntityDeathEvent(burning, drops(new ItemStack(Material.COOKED_CHICKEN), new ItemStack(Material.BONE)))).getDrops();
            assertEquals(List.of(new ItemStack(Material.BONE)), drops);
        }
        // A server with no definitions file at all.
        try (StandInServer s = server(folder.resolve("none"))) {
            World w = s.world("arrakis");
            s.tick(20);
            // After the one-second check, a SEVERE line reports that verification failed for
            // jerboa_raw_meat.
            assertTrue(s.logged(Level.SEVERE, "verification failed for jerboa_raw_meat"));
            assertTrue(s.call(new BlockCookEvent(w.getBlockAt(0, 70, 0), ei("jerboa_raw_meat", 1), new ItemStack(Material.COOKED_RABBIT))).isCancelled());
            Armadillo jerboa = spawn(w, 0, Armadillo.class, CUSTOM, tag(JERBOA, 1));
            // Without definitions a jerboa drops nothing, not even its scute.
            assertTrue(s.call(new EntityDeathEvent(jerboa, drops(new ItemStack(Material.ARMADILLO_SCUTE)))).getDrops().isEmpty());
            Wolf pet = pet(w, 2);
            // A pet keeps only its vanilla bone.
            assertEquals(List.of(new ItemStack(Material.BONE)), s.call(new EntityDeathEvent(pet, drops(new ItemStack(Material.BONE)))).getDrops());
            Chicken hen = spawn(w, 4, Chicken.class, NATURAL, null);
            Item laid = at(w, 4, new Item()); laid.setItemStack(new ItemStack(Material.EGG));
            // A chukka laying an egg has the drop cancelled.
            assertTrue(s.call(new EntityDropItemEvent(hen, laid)).isCancelled());
        }
    }

    @Test void disablingStripsPetBoostsAndRemovesJerboaModels() throws Exception {
        try (StandInServer s = server(folder, "SCore")) {
            World w = s.world("arrakis");
            Wolf pet = pet(w, 0);
            Player p = s.join("Paul", new Location(w, 0, 200, 1));
            pet.setOwner(p);
            // Gives the owned pet a running boost, then sets its health to the boosted 10.
            s.call(click(p, pet, ei("jerboa_water_vial", 1)));
            pet.setHealth(10);
            // A rabbit spawned by custom means becomes a jerboa with a model after five ticks.
            spawn(w, 8, Rabbit.class, CUSTOM, null);
            s.tick(5);
            Armadillo jerboa = jerboas(w).get(0);
            ItemDisplay model = model(w, jerboa);
            assertNotNull(model);
            // Disabling the plugin must undo everything at once: max health back to 8 and attack
            // to 2, health cut to 8, the model removed and the jerboa made visible again.
            s.server.getPluginManager().disablePlugin(s.plugin);
            assertEquals(8, value(pet, Attribute.MAX_HEALTH), 1e-9);
            assertEquals(2, value(pet, Attribute.ATTACK_DAMAGE), 1e-9);
            assertEquals(8, pet.getHealth(), 1e-9);
            assertFalse(model.isValid());
            assertFalse(jerboa.isInvisible());
        }
    }
}
