/*
 * Turns rabbits in the world named arrakis into jerboas, which are armadillos tagged with a KIND
 * byte of 1, while a rare spider tagged with byte 2 acts as their mother. start registers the
 * event handlers and schedules maintain every 4 ticks. maintain swaps rabbits, migrates tagged
 * cats, picks a model for each jerboa, points mothers at the attacker that the attacked handler
 * stored in retaliation, and every 1200 ticks tries autoBreed. Feeding and the breed event spawn
 * litters and report to FaunaProof, and death replaces the drops. The UUID-keyed collections are
 * pruned each pass to entities still seen.
 */
package com.example.duneterrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Armadillo;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/** Replaces Arrakis rabbits with jerboas (tagged armadillos) and handles their models, breeding, mothers and drops. */
final class JerboaMobs implements Listener {
  /**
   * Byte 1 marks an ordinary jerboa and 2 a mother; isJerboa checks only that the key is present,
   * so both count as jerboas.
   */
  static final NamespacedKey KIND = new NamespacedKey("dunerealms", "jerboa");
  /**
   * Set once an adult has had its mother roll, so rollMother runs at most once per entity; migrate
   * carries it over from cats.
   */
  static final NamespacedKey ROLLED = new NamespacedKey("dunerealms", "jerboa_mother_rolled");
  /**
   * Key read from an item's meta to get the string id that feed compares.
   */
  private static final NamespacedKey EI = new NamespacedKey("executableitems", "ei-id");
  static final double SPEED = 0.225;
  /**
   * Chance per roll: 0.005 means about one adult in 200 spawns a mother, if the placement checks
   * in rollMother also pass.
   */
  static final double MOTHER_CHANCE = 0.005;
  private final Plugin plugin; private final ArrakisEcology.Items items; private final DoubleSupplier random;
  /**
   * UUIDs of rabbits whose replacement is underway; a nested call for the same rabbit during that
   * time returns at once.
   */
  private final Set<UUID> replacing = new HashSet<>();
  /**
   * Maps a mother's UUID to the living entity that last hurt it; target lets a mother aim only at
   * that entity.
   */
  private final Map<UUID, UUID> retaliation = new HashMap<>();
  /**
   * Maps a jerboa's UUID to the wall-clock millis of its last spice-block litter; used to ignore
   * repeats within 250 ms.
   */
  private final Map<UUID, Long> instantFeeds = new HashMap<>();
  /**
   * ticks grows by the timer period of 4 on each maintain run.
   */
  private final FaunaModels models; private long ticks;
  JerboaMobs(Plugin plugin, ArrakisEcology.Items items, DoubleSupplier random) { this.plugin = plugin; this.items = items; this.random = random; this.models = new FaunaModels(plugin); }
  /**
   * Resets models before listening so tracking starts empty; the timer first runs after 1 tick and
   * then every 4 ticks.
   */
  void start() {
    models.reset();
    Bukkit.getPluginManager().registerEvents(this, plugin);
    Bukkit.getScheduler().runTaskTimer(plugin, this::maintain, 1, 4);
  }
  static boolean isJerboa(Entity e) { return e.getPersistentDataContainer().has(KIND, PersistentDataType.BYTE); }
  /**
   * True only for byte 2; an untagged entity defaults to 0 and a normal jerboa has 1.
   */
  static boolean mother(Entity e) { return e.getPersistentDataContainer().getOrDefault(KIND, PersistentDataType.BYTE, (byte) 0) == 2; }
  private static boolean arrakis(Entity e) { return e.getWorld().getName().equalsIgnoreCase("arrakis"); }
  private static String itemId(ItemStack item) { return item != null && item.hasItemMeta() ? item.getItemMeta().getPersistentDataContainer().get(EI, PersistentDataType.STRING) : null; }
  /**
   * Tags the armadillo as an ordinary jerboa, silences it, lets it despawn far from players, sets
   * speed to SPEED and max health to 3, then heals it to full. A negative age such as -24000 makes
   * a baby.
   */
  private static void prepare(Armadillo jerboa, int age) {
    jerboa.getPersistentDataContainer().set(KIND, PersistentDataType.BYTE, (byte) 1); jerboa.setAge(age); jerboa.setSilent(true); jerboa.setRemoveWhenFarAway(true);
    jerboa.customName(Component.text("Jerboa", NamedTextColor.YELLOW));
    AttributeInstance speed = jerboa.getAttribute(Attribute.MOVEMENT_SPEED); if (speed != null) speed.setBaseValue(SPEED);
    AttributeInstance health = jerboa.getAttribute(Attribute.MAX_HEALTH); if (health != null) { health.setBaseValue(3); jerboa.setHealth(3); }
  }
  /**
   * Passing prepare as the spawn callback configures the armadillo before it is added to the
   * world.
   */
  private Armadillo spawn(Location at, int age) { return at.getWorld().spawn(at, Armadillo.class, c -> prepare(c, age)); }
  void replace(Rabbit rabbit) {
    // Skips invalid rabbits, rabbits with NPC metadata and rabbits already in replacing.
    if (!rabbit.isValid() || rabbit.hasMetadata("NPC") || !replacing.add(rabbit.getUniqueId())) return;
    // The rabbit is removed only after a valid jerboa exists. Health is capped at the jerboa's
    // max, so a rabbit at 3 or more health becomes a full-health jerboa. The finally clears the
    // guard even if spawning throws.
    try { Armadillo jerboa = spawn(rabbit.getLocation(), rabbit.getAge()); if (!jerboa.isValid()) return; jerboa.setFireTicks(rabbit.getFireTicks()); jerboa.setHealth(Math.min(rabbit.getHealth(), jerboa.getAttribute(Attribute.MAX_HEALTH).getValue())); rabbit.remove(); }
    finally { replacing.remove(rabbit.getUniqueId()); }
  }
  /**
   * Swaps a cat carrying the jerboa tag for an armadillo jerboa, keeping age, fire, custom name
   * and the mother-roll flag, with health capped at 3. The cat stays if the new armadillo is not
   * valid.
   */
  void migrate(Cat old) {
    Armadillo replacement = spawn(old.getLocation(), old.getAge());
    if (!replacement.isValid()) return;
    replacement.setFireTicks(old.getFireTicks()); replacement.setHealth(Math.min(3, old.getHealth())); replacement.customName(old.customName());
    if (old.getPersistentDataContainer().has(ROLLED, PersistentDataType.BYTE)) replacement.getPersistentDataContainer().set(ROLLED, PersistentDataType.BYTE, (byte) 1);
    old.remove();
  }
  private void maintain() {
    World world = Bukkit.getWorld("arrakis"); if (world == null) return;
    // Collects UUIDs of jerboas and tiny worm pets seen in this pass; models and retaliation are
    // trimmed to this set afterwards.
    HashSet<UUID> valid = new HashSet<>();
    for (LivingEntity entity : world.getLivingEntities()) {
      if (entity instanceof Rabbit rabbit) replace(rabbit);
      else if (entity instanceof Cat cat && isJerboa(cat)) migrate(cat);
      else if (isJerboa(entity)) {
        valid.add(entity.getUniqueId()); entity.setSilent(true);
        // Any armadillo state other than IDLE counts as curled; spiders are never curled.
        boolean curled = entity instanceof Armadillo a && a.getState() != Armadillo.State.IDLE;
        // Moving means squared velocity above 0.001. The walk model then alternates every 4 ticks
        // lived: ticks 0 to 3 give left and 4 to 7 give right.
        String model = curled ? "jerboa_curled" : entity.getVelocity().lengthSquared() > 0.001 ? entity.getTicksLived() / 4 % 2 == 0 ? "jerboa_walk_left" : "jerboa_walk_right" : "jerboa";
        // Model scale is 0.48 for baby armadillos, 2 for mothers and 1 otherwise.
        models.track(entity, model, entity instanceof Armadillo c && !c.isAdult() ? .48 : mother(entity) ? 2 : 1);
        // About a 1% chance per pass of an idle sound, at a lower pitch for mothers.
        if (!curled && random.getAsDouble() < .01) entity.getWorld().playSound(entity.getLocation(), "dunerealms:jerboa.idle", SoundCategory.NEUTRAL, .35f, mother(entity) ? .8f : 1.1f);
        // Only adult armadillos without ROLLED roll, and rollMother sets the flag first.
        if (entity instanceof Armadillo armadillo) { if (armadillo.isAdult() && !armadillo.getPersistentDataContainer().has(ROLLED, PersistentDataType.BYTE)) rollMother(armadillo); }
        else if (entity instanceof Spider spider) {
          UUID target = retaliation.get(spider.getUniqueId());
          // Keeps the stored attacker only if it resolves to a living entity.
          LivingEntity attacker = target == null ? null : Bukkit.getEntity(target) instanceof LivingEntity l ? l : null;
          // 1024 is 32 squared, so an attacker more than 32 blocks away ends the retaliation, as
          // do death, invalidity or another world. Otherwise the mother is pointed at the attacker
          // again on every pass.
          if (attacker == null || !attacker.isValid() || attacker.isDead() || !attacker.getWorld().equals(world) || attacker.getLocation().distanceSquared(spider.getLocation()) > 1024) { retaliation.remove(spider.getUniqueId()); spider.setTarget(null); }
          else spider.setTarget(attacker);
        }
      } else if (entity instanceof Wolf && entity.getPersistentDataContainer().has(new NamespacedKey("dunerealms", "tiny_worm_pet"), PersistentDataType.BYTE)) { valid.add(entity.getUniqueId()); models.track(entity, "tiny_worm", ((Wolf) entity).isAdult() ? .8 : .45); }
    }
    // Forgets models of entities not seen in this pass.
    models.retain(valid);
    retaliation.keySet().retainAll(valid);
    // Drops litter cooldown entries older than one second.
    instantFeeds.entrySet().removeIf(e -> e.getValue() + 1000 < System.currentTimeMillis());
    // ticks rises by 4 per pass, so this runs every 300 passes. It visits every armadillo, and
    // autoBreed filters out the ones that are not jerboas.
    if ((ticks += 4) % 1200 == 0) for (Armadillo adult : world.getEntitiesByClass(Armadillo.class)) autoBreed(adult);
  }
  private void autoBreed(Armadillo adult) {
    // Continues only for a ticking, breedable adult jerboa not already in love mode, and then only
    // with a 20% chance.
    if (!isJerboa(adult) || !adult.isAdult() || !adult.canBreed() || adult.getLoveModeTicks() > 0 || !adult.isTicking() || random.getAsDouble() >= .2) return;
    List<Entity> nearby = adult.getNearbyEntities(8, 4, 8);
    // Stops when 12 or more jerboas are within 8 blocks sideways and 4 up or down.
    if (nearby.stream().filter(JerboaMobs::isJerboa).count() >= 12) return;
    Location at = adult.getLocation(); World world = adult.getWorld(); boolean spice = false;
    // Searches a 9 by 9 by 3 area for dried kelp. The break leaves the y loop, and the spice
    // condition ends the x and z loops.
    for (int x = -4; x <= 4 && !spice; x++) for (int z = -4; z <= 4 && !spice; z++) for (int y = -1; y <= 1; y++) {
      int bx = at.getBlockX() + x, bz = at.getBlockZ() + z;
      // Shifting a block coordinate right by 4 gives its chunk coordinate (for example, x 37 is
      // chunk 2), so blocks in unloaded chunks are skipped.
      if (world.isChunkLoaded(bx >> 4, bz >> 4) && world.getBlockAt(bx, at.getBlockY() + y, bz).getType() == Material.DRIED_KELP_BLOCK) { spice = true; break; }
    }
    if (!spice) return;
    // Pairs with the first nearby breedable adult jerboa not in love mode. Both get 600 love ticks
    // with no breed cause, and the method stops after one pair.
    for (Entity entity : nearby) if (entity instanceof Armadillo other && isJerboa(other) && other.isAdult() && other.canBreed() && other.getLoveModeTicks() == 0) { adult.setBreedCause(null); other.setBreedCause(null); adult.setLoveModeTicks(600); other.setLoveModeTicks(600); return; }
  }
  private void rollMother(Armadillo adult) {
    // The flag is set before the chance check, so a failed roll is never retried.
    adult.getPersistentDataContainer().set(ROLLED, PersistentDataType.BYTE, (byte) 1);
    // Nothing spawns if the roll misses or any mother is within 32 blocks sideways and 16
    // vertically.
    if (random.getAsDouble() >= MOTHER_CHANCE || adult.getNearbyEntities(32, 16, 32).stream().anyMatch(JerboaMobs::mother)) return;
    // Tries a single spot 2 blocks off on both x and z.
    Location at = adult.getLocation().clone().add(2, 0, 2);
    // The spot and the block above it must be passable and the block below solid, in a loaded
    // chunk.
    if (!at.getChunk().isLoaded() || !at.getBlock().isPassable() || !at.clone().add(0, 1, 0).getBlock().isPassable() || !at.clone().add(0, -1, 0).getBlock().getType().isSolid()) return;
    // The mother is a spider with KIND 2, 6 health, jerboa speed, 3 attack damage and a scale of
    // 1.4 where that attribute exists, and it starts with no target.
    at.getWorld().spawn(at, Spider.class, s -> { s.getPersistentDataContainer().set(KIND, PersistentDataType.BYTE, (byte) 2); s.customName(Component.text("Big Mama Jerboa", NamedTextColor.GOLD)); s.getAttribute(Attribute.MAX_HEALTH).setBaseValue(6); s.setHealth(6); s.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(SPEED); s.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(3); AttributeInstance scale = s.getAttribute(Attribute.SCALE); if (scale != null) scale.setBaseValue(1.4); s.setTarget(null); });
  }
  /**
   * Takes one item from the hand used, except in creative mode, and writes the stack back to that
   * slot.
   */
  private static void consume(Player player, EquipmentSlot hand) { if (player.getGameMode() == GameMode.CREATIVE) return; ItemStack item = player.getInventory().getItem(hand); item.setAmount(item.getAmount() - 1); player.getInventory().setItem(hand, item); }
  private void litter(Armadillo parent, Player breeder) {
    int born = 0; UUID reference = null;
    // Spawns four babies on a 2 by 2 grid: i%2 and i/2 give offsets of -0.2 or +0.2, so i=3 lands
    // at (+0.2, +0.2). Each valid baby is recorded, and the first becomes the milestone reference.
    for (int i = 0; i < 4; i++) { Location at = parent.getLocation().clone().add((i % 2 - .5) * .4, 0, (i / 2 - .5) * .4); Armadillo child = spawn(at, -24000); if (child.isValid()) { born++; if (reference == null) reference = child.getUniqueId(); FaunaProof.record(breeder, "jerboa", "breed", child); } }
    // The instant-litter milestone needs all four babies.
    if (born == 4) FaunaProof.milestone(breeder, "husbandry_instant_litter", reference);
    parent.getWorld().spawnParticle(Particle.HEART, parent.getLocation().add(0, .5, 0), 7, .3, .3, .3);
  }
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void feed(PlayerInteractEntityEvent event) {
    // Cancels every right-click on a jerboa in arrakis, including mothers and babies, before the
    // checks below.
    if (!arrakis(event.getRightClicked()) || !isJerboa(event.getRightClicked())) return; event.setCancelled(true);
    if (!(event.getRightClicked() instanceof Armadillo jerboa) || !jerboa.isAdult()) return;
    Player player = event.getPlayer(); String id = itemId(player.getInventory().getItem(event.getHand()));
    if ("spice_block".equals(id) || "smuggled_spice_block".equals(id)) {
      // A second spice-block feed of the same jerboa within 250 ms is ignored; with no entry, the
      // default of 0 lets it through.
      long now = System.currentTimeMillis(); if (now - instantFeeds.getOrDefault(jerboa.getUniqueId(), 0L) < 250) return;
      // The timestamp and item use come only after the litter spawns.
      litter(jerboa, player); instantFeeds.put(jerboa.getUniqueId(), now); consume(player, event.getHand());
    } else if ("refined_spice".equals(id) && jerboa.canBreed() && jerboa.getLoveModeTicks() == 0) { jerboa.setBreedCause(player.getUniqueId()); jerboa.setLoveModeTicks(600); consume(player, event.getHand()); }
  }
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true) public void breed(EntityBreedEvent event) {
    // Acts only when both parents are jerboas in arrakis and the child is an armadillo.
    if (!arrakis(event.getEntity()) || !isJerboa(event.getMother()) || !isJerboa(event.getFather()) || !(event.getEntity() instanceof Armadillo child)) return;
    // Turns the natural child into a baby jerboa; a breeder that is not a player is passed as
    // null.
    prepare(child, -24000); Player breeder = event.getBreeder() instanceof Player p ? p : null; FaunaProof.record(breeder, "jerboa", "breed", child); int extra = 0;
    // Adds three more babies at the child's spot, for up to four per breeding.
    for (int i = 0; i < 3; i++) { Armadillo offspring = spawn(child.getLocation(), -24000); if (offspring.isValid()) { extra++; FaunaProof.record(breeder, "jerboa", "breed", offspring); } }
    // The normal-litter milestone needs all three extra babies.
    if (extra == 3) FaunaProof.milestone(breeder, "husbandry_normal_litter", child.getUniqueId());
  }
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void target(EntityTargetLivingEntityEvent event) {
    // A mother may only target the entity stored for it in retaliation; any other non-null target
    // is cancelled.
    if (mother(event.getEntity()) && event.getTarget() != null && !event.getTarget().getUniqueId().equals(retaliation.get(event.getEntity().getUniqueId()))) event.setCancelled(true);
  }
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true) public void attacked(EntityDamageByEntityEvent event) {
    // Every jerboa, mother or not, plays the hurt sound, at a lower pitch for mothers.
    if (isJerboa(event.getEntity())) event.getEntity().getWorld().playSound(event.getEntity().getLocation(), "dunerealms:jerboa.hurt", SoundCategory.NEUTRAL, .5f, mother(event.getEntity()) ? .8f : 1.1f);
    // When the damager is a projectile shot by an entity, the shooter counts as the attacker.
    if (!mother(event.getEntity())) return; Entity attacker = event.getDamager(); if (attacker instanceof Projectile p && p.getShooter() instanceof Entity shooter) attacker = shooter;
    // Stores the latest living attacker and ignores self-damage.
    if (attacker instanceof LivingEntity && attacker != event.getEntity()) retaliation.put(event.getEntity().getUniqueId(), attacker.getUniqueId());
  }
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void shed(EntityDropItemEvent event) {
    // Cancels scute drops from armadillo jerboas in arrakis.
    if (event.getEntity() instanceof Armadillo && arrakis(event.getEntity()) && isJerboa(event.getEntity()) && event.getItemDrop().getItemStack().getType() == Material.ARMADILLO_SCUTE) event.setCancelled(true);
  }
  @EventHandler(priority = EventPriority.HIGHEST) public void death(EntityDeathEvent event) {
    // Records the kill against the killer, which may be null.
    LivingEntity entity = event.getEntity(); if (!arrakis(entity) || !isJerboa(entity)) return; FaunaProof.record(entity.getKiller(), "jerboa", "kill", entity);
    try {
      // Mothers drop twice as much of each item.
      int amount = mother(entity) ? 2 : 1;
      ArrayList<ItemStack> drops = new ArrayList<>();
      // Meat is cooked if the jerboa was burning. The hide is marked with the jerboa's UUID.
      for (String id : List.of(entity.getFireTicks() > 0 ? "jerboa_cooked_meat" : "jerboa_raw_meat", "jerboa_hide")) { ItemStack item = items.build(id); item.setAmount(amount); if (id.equals("jerboa_hide")) FaunaProof.markDrop(item, entity.getUniqueId()); drops.add(item); }
      // 20% chance of blood vials.
      if (random.getAsDouble() < .2) { ItemStack vial = items.build("blood_vial"); vial.setAmount(amount); drops.add(vial); }
      // 2% chance of water vials.
      if (random.getAsDouble() < .02) { ItemStack vial = items.build("jerboa_water_vial"); vial.setAmount(amount); drops.add(vial); }
      // Mothers also drop 2 orange dye named Melange Spice, tagged as spice from arrakis.
      if (mother(entity)) { ItemStack spice = new ItemStack(Material.ORANGE_DYE, 2); ItemMeta meta = spice.getItemMeta(); meta.displayName(Component.text("Melange Spice", NamedTextColor.GOLD)); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING, "spice"); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "origin_world"), PersistentDataType.STRING, "arrakis"); spice.setItemMeta(meta); drops.add(spice); }
      // Vanilla drops are replaced only after every item has been built; if a build throws, the
      // catch leaves no drops at all.
      event.getDrops().clear(); event.getDrops().addAll(drops);
    } catch (ReflectiveOperationException failure) { event.getDrops().clear(); plugin.getLogger().severe("Jerboa native item definitions unavailable: " + failure.getClass().getSimpleName()); }
    // Runs after either outcome and forgets the model and retaliation entry.
    models.remove(entity.getUniqueId()); retaliation.remove(entity.getUniqueId());
  }
  /**
   * Tells models about each unloaded entity.
   */
  @EventHandler public void unload(EntitiesUnloadEvent event) { for (Entity e : event.getEntities()) models.unload(e.getUniqueId()); }
  void close() { models.close(); }
}
