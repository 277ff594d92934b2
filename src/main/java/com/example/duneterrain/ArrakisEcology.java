/*
 * Applies ecology rules in the world named "arrakis". Spawn events are filtered so that only
 * capped jerboa rabbits, chukka chickens, some camels and protected or plugin-spawned mobs appear,
 * and each loaded entity is checked again one tick later. A static start registers one listener
 * per plugin, starts the jerboa and chukka helpers, and schedules a once-per-second maintenance
 * pass plus a delayed check that every native item id can be built. Tiny worm pets are baby snowy
 * wolves tagged in their data container; they can be tamed, healed and bred with jerboa stew, and
 * they get a timed water boost whose expiry time is stored on the wolf. Drops and cooking results
 * are built through an item-engine plugin reached by reflection.
 */
package com.example.duneterrain;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockCookEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Ecological rules for Arrakis: natural allowances, tiny worm pets and wandering-trader lifecycle. */
public final class ArrakisEcology implements Listener {
    /**
     * Holds one live feature per plugin. start consults it so it runs only once, bloom uses it to
     * find the instance, and the weak keys let a discarded plugin object be collected.
     */
    private static final Map<Plugin, ArrakisEcology> INSTANCES = new WeakHashMap<>();
    /**
     * Marker byte that makes a wolf a tiny worm pet; pet checks only that a byte value is present
     * under this key.
     */
    private static final NamespacedKey PET = new NamespacedKey("dunerealms", "tiny_worm_pet");
    /**
     * Wall-clock millisecond time at which a pet's water boost ends; absent or zero means no boost
     * has been recorded.
     */
    private static final NamespacedKey BOOST = new NamespacedKey("dunerealms", "worm_water_until");
    private static final NamespacedKey DAMAGE = new NamespacedKey("dunerealms", "worm_water_damage");
    private static final NamespacedKey HEALTH = new NamespacedKey("dunerealms", "worm_water_health");
    /**
     * String id that the item engine writes on its items; itemId reads it to recognise native
     * items.
     */
    private static final NamespacedKey EI = new NamespacedKey("executableitems", "ei-id");
    private final Plugin plugin;
    private final Items items;
    /**
     * Supplies rolls compared against thresholds such as 0.25 or 0.02, so it must yield values
     * from 0 inclusive to 1 exclusive, as the default does.
     */
    private final DoubleSupplier random;
    private JerboaMobs jerboas;
    private ChukkaMobs chukkas;
    /**
     * Per-world cap for naturally spawned rabbits and jerboas and, counted separately, for
     * chukkas.
     */
    private static final int NATURAL_SPECIES_LIMIT = 15;

    /**
     * Builds a native item by id. The production builder is item, and the package-private
     * constructor lets another builder and roll source be supplied.
     */
    interface Items {
        ItemStack build(String id) throws ReflectiveOperationException;
    }

    private ArrakisEcology(Plugin plugin) {
        this(plugin, ArrakisEcology::item, () -> ThreadLocalRandom.current().nextDouble());
    }

    ArrakisEcology(Plugin plugin, Items items, DoubleSupplier random) {
        this.plugin = plugin;
        this.items = items;
        this.random = random;
    }

    /**
     * A second call for the same plugin does nothing. The spawn handler reads chukkas, which stays
     * null until the helpers below are created. The repeating maintain task and the verification
     * both begin after 20 ticks, one second at the normal tick rate.
     */
    public static void start(Plugin plugin) {
        if (INSTANCES.containsKey(plugin)) return;
        ArrakisEcology feature = new ArrakisEcology(plugin);
        INSTANCES.put(plugin, feature);
        Bukkit.getPluginManager().registerEvents(feature, plugin);
        feature.jerboas = new JerboaMobs(plugin, feature.items, feature.random);
        feature.jerboas.start();
        feature.chukkas = new ChukkaMobs(plugin, feature.items);
        feature.chukkas.start();
        Bukkit.getScheduler().runTaskTimer(plugin, feature::maintain, 20L, 20L);
        plugin.getLogger().info("Arrakis ecology registered; native item verification pending");
        Bukkit.getScheduler().runTaskLater(plugin, feature::verifyDefinitions, 20L);
    }

    /**
     * Builds each item once and confirms that the built stack carries the same id. The first
     * failure logs only the exception class and stops, so the success line appears only when all
     * seven pass; LinkageError is caught as well as reflection errors.
     */
    private void verifyDefinitions() {
        for (String id : List.of("jerboa_raw_meat", "jerboa_cooked_meat", "jerboa_stew", "jerboa_hide", "jerboa_water_vial", "polluted_refined_spice", "worm_memorial_bone")) {
            try {
                ItemStack stack = items.build(id);
                // A null stack or a differing id is sent down the same failure path as a
                // reflection error.
                if (stack == null || !id.equals(itemId(stack))) throw new ReflectiveOperationException("Native item identity mismatch");
            } catch (ReflectiveOperationException | LinkageError failure) {
                plugin.getLogger().severe("Arrakis ecology item verification failed for "
                        + id + ": " + failure.getClass().getSimpleName());
                return;
            }
        }
        plugin.getLogger().info("Arrakis ecology verified all seven native item definitions");
    }

    private static boolean arrakis(Entity e) { return e.getWorld().getName().equalsIgnoreCase("arrakis"); }
    private static boolean pet(Entity e) { return e instanceof Wolf && e.getPersistentDataContainer().has(PET, PersistentDataType.BYTE); }
    /**
     * Returns null when the stack is null, has no meta, or lacks the engine's id tag.
     */
    private static String itemId(ItemStack stack) { return stack != null && stack.hasItemMeta() ? stack.getItemMeta().getPersistentDataContainer().get(EI, PersistentDataType.STRING) : null; }
    private static boolean natural(CreatureSpawnEvent.SpawnReason reason) { return reason == CreatureSpawnEvent.SpawnReason.NATURAL || reason.name().equals("CHUNK_GEN"); }
    static boolean naturalAllowance(World world, boolean chukka) {
        // The ternary binds looser than ||, so the non-chukka filter means "rabbit or jerboa".
        // limit stops counting at 15 matches, so the result is true only when fewer than 15 exist:
        // 14 rabbits gives true, and 15 or more gives false.
        return world.getLivingEntities().stream().filter(e -> chukka ? ChukkaMobs.isChukka(e) : e instanceof Rabbit || JerboaMobs.isJerboa(e)).limit(NATURAL_SPECIES_LIMIT).count() < NATURAL_SPECIES_LIMIT;
    }
    /**
     * Matches a wandering trader in arrakis tagged as a smuggler but not as a quest character;
     * loaded and maintain remove such traders.
     */
    static boolean retiredSmuggler(Entity e) {
        return arrakis(e) && e instanceof WanderingTrader
                && e.getPersistentDataContainer().has(new NamespacedKey("dunecore", "smuggler"), PersistentDataType.BYTE)
                && !e.getPersistentDataContainer().has(new NamespacedKey("dunerealms", "quest_character"), PersistentDataType.STRING);
    }
    /** Mannequins and tagged quest characters are never treated as ordinary mobs. */
    private static boolean questNpc(LivingEntity e) {
        return e.getType() != null && e.getType().name().equals("MANNEQUIN")
                || e.getPersistentDataContainer().has(new NamespacedKey("dunerealms", "quest_character"), PersistentDataType.STRING);
    }
    /**
     * Anything that is not a Mob, is a pet, has a custom name, carries NPC metadata, holds any
     * persistent data key or is tamed counts as protected, so spawn and load filtering leave it
     * alone.
     */
    private static boolean protectedMob(LivingEntity e) {
        return questNpc(e) || !(e instanceof Mob) || pet(e) || e.customName() != null || e.hasMetadata("NPC")
                || !e.getPersistentDataContainer().getKeys().isEmpty() || (e instanceof Tameable t && t.isTamed());
    }
    private static void jerboa(Rabbit rabbit) {
        rabbit.customName(Component.text("Jerboa", NamedTextColor.YELLOW));
        rabbit.setRabbitType(Rabbit.Type.GOLD);
        AttributeInstance speed = rabbit.getAttribute(Attribute.MOVEMENT_SPEED);
        // Slows the jerboa to three quarters of the attribute's default, so 0.3 becomes 0.225.
        // Scaling the default rather than the current base keeps repeated calls from compounding,
        // and loaded calls this again on every load.
        if (speed != null) speed.setBaseValue(speed.getDefaultValue() * 0.75);
    }

    /**
     * HIGHEST runs after lower-priority listeners, and ignoreCancelled skips spawns that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void spawning(CreatureSpawnEvent event) {
        LivingEntity e = event.getEntity();
        if (!arrakis(e) || questNpc(e)) return;
        if (e instanceof Rabbit rabbit) {
            var reason = event.getSpawnReason();
            // Rabbit spawns with a non-natural reason, such as breeding or commands, skip the roll
            // and the caps and are always turned into jerboas.
            if (natural(reason)) {
                double roll = random.getAsDouble();
                // One roll splits natural rabbit spawns. Below 0.25 the rabbit may stay; from 0.25
                // to below 0.4 it is replaced by a chukka when allowed; at 0.4 or above it is
                // simply cancelled. A roll of 0.3, for example, cancels the rabbit and tries a
                // chukka.
                if (roll >= 0.25) {
                    event.setCancelled(true);
                    if (roll < 0.4 && chukkas != null && naturalAllowance(e.getWorld(), true)
                            && e.getNearbyEntities(16, 8, 16).stream().filter(ChukkaMobs::isChukka).count() < 4) {
                        Location at = e.getLocation();
                        // The spawn runs on the next tick instead of inside this event. The cap is
                        // checked again there, because other spawns may have filled it meanwhile.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            if (at.getWorld() != null && naturalAllowance(at.getWorld(), true)) chukkas.spawn(at);
                        });
                    }
                    return;
                }
                // A rabbit that passed the roll is still cancelled when the world already holds 15
                // rabbits or jerboas, or when four jerboas are nearby.
                if (!naturalAllowance(e.getWorld(), false)
                        || e.getNearbyEntities(16, 8, 16).stream().filter(JerboaMobs::isJerboa).count() >= 4) {
                    event.setCancelled(true);
                    return;
                }
            }
            jerboa(rabbit);
            return;
        }
        if (e instanceof Chicken chicken) {
            var reason = event.getSpawnReason();
            // Natural chickens count against the chukka cap.
            if (natural(reason) && !naturalAllowance(e.getWorld(), true)) {
                event.setCancelled(true);
                return;
            }
            // Chickens with other reasons that are not already chukkas fall through to the final
            // rule below.
            if (ChukkaMobs.isChukka(chicken) || natural(reason)
                    || reason == CreatureSpawnEvent.SpawnReason.BREEDING
                    || reason == CreatureSpawnEvent.SpawnReason.EGG) {
                ChukkaMobs.prepare(chicken);
                return;
            }
        }
        if (e instanceof Camel) {
            var reason = event.getSpawnReason();
            // Half of the unprotected natural camels are cancelled; camels with any other reason
            // are kept.
            if ((reason == CreatureSpawnEvent.SpawnReason.NATURAL
                    || reason.name().equals("CHUNK_GEN")) && !protectedMob(e)
                    && random.getAsDouble() >= 0.5) event.setCancelled(true);
            return;
        }
        // Every other mob is cancelled for any reason except CUSTOM unless it is protected, so
        // plugin-spawned entities pass.
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM && !protectedMob(e)) event.setCancelled(true);
    }

    /**
     * MONITOR only observes, so every change is scheduled for the next tick, where the entity is
     * checked for validity again before anything acts on it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void loaded(EntityAddToWorldEvent event) {
        if (!(event.getEntity() instanceof LivingEntity e) || e instanceof Player || !arrakis(e) || questNpc(e)) return;
        if (retiredSmuggler(e)) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (e.isValid() && retiredSmuggler(e)) e.remove();
            });
            return;
        }
        // On load, rabbits are restyled as jerboas, pets have their water state reconciled, and
        // any other unprotected mob except a camel is removed.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!e.isValid() || questNpc(e)) return;
            if (e instanceof Rabbit rabbit) jerboa(rabbit);
            else if (pet(e)) restoreWater((Wolf) e);
            else if (!(e instanceof Camel) && !protectedMob(e)) e.remove();
        });
    }

    /**
     * Runs every second over all worlds, because pets are checked wherever they are, and keeps
     * boost modifiers in step with the stored expiry. Smugglers are removed only in arrakis.
     */
    private void maintain() {
        for (World world : Bukkit.getWorlds()) {
            for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) if (pet(wolf)) restoreWater(wolf);
            if (world.getName().equalsIgnoreCase("arrakis")) {
                for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) {
                    if (retiredSmuggler(trader)) trader.remove();
                }
            }
        }
    }

    /**
     * Other code calls this. It does nothing before start has run for that plugin, after disable,
     * or outside arrakis.
     */
    public static void bloom(Plugin plugin, Location location) {
        ArrakisEcology instance = INSTANCES.get(plugin);
        if (instance != null && location != null && location.getWorld() != null && location.getWorld().getName().equalsIgnoreCase("arrakis"))
            instance.spawnBloomPet(location);
    }

    private void spawnBloomPet(Location location) {
        Chunk chunk = location.getChunk();
        // The marker key encodes the exact block position and is stored on that chunk, so each
        // bloom location yields at most one pet.
        NamespacedKey marker = new NamespacedKey(plugin, "worm_bloom_" + location.getBlockX() + "_" + location.getBlockY() + "_" + location.getBlockZ());
        if (chunk.getPersistentDataContainer().has(marker, PersistentDataType.BYTE)) return;
        // Tries five fixed offsets in order and spawns on the first usable one. If none fits, no
        // marker is set, and a later bloom at the same spot can try again.
        for (int[] offset : new int[][]{{3,0},{-3,0},{0,3},{0,-3},{4,4}}) {
            int x = location.getBlockX() + offset[0], z = location.getBlockZ() + offset[1];
            World world = location.getWorld();
            // x >> 4 gives the chunk coordinate, floored for negatives, so -1 maps to chunk -1.
            // Offsets whose chunk is not loaded are skipped rather than read.
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            int y = world.getHighestBlockYAt(x, z);
            Block ground = world.getBlockAt(x, y, z);
            // Requires a solid top block that is not one of the listed harmful blocks, with two
            // passable blocks above it.
            if (!ground.getType().isSolid() || Set.of(Material.MAGMA_BLOCK, Material.CACTUS, Material.CAMPFIRE, Material.SOUL_CAMPFIRE).contains(ground.getType())
                    || !world.getBlockAt(x, y + 1, z).isPassable() || !world.getBlockAt(x, y + 2, z).isPassable()) continue;
            // The pet tag and settings are applied in the spawn callback, before the wolf joins
            // the world, so loaded treats it as a pet and does not remove it.
            world.spawn(new Location(world, x + .5, y + 1, z + .5), Wolf.class, w -> {
                w.getPersistentDataContainer().set(PET, PersistentDataType.BYTE, (byte) 1);
                w.setVariant(Wolf.Variant.SNOWY);
                w.setBaby();
                w.setRemoveWhenFarAway(false);
                w.customName(Component.text("Tiny worm", NamedTextColor.GOLD));
            });
            chunk.getPersistentDataContainer().set(marker, PersistentDataType.BYTE, (byte) 1);
            return;
        }
    }

    /**
     * Creative players keep the item. Otherwise one item is taken from the hand, and an amount of
     * 1 becomes 0, which empties the stack.
     */
    private static void consume(Player p, EquipmentSlot hand) {
        if (p.getGameMode() == GameMode.CREATIVE) return;
        PlayerInventory inv = p.getInventory(); ItemStack item = inv.getItem(hand);
        if (item != null) { item.setAmount(item.getAmount() - 1); inv.setItem(hand, item); }
    }
    /**
     * Hands back an empty container; anything addItem could not fit is dropped at the player's
     * feet.
     */
    private static void container(Player player, Material material) {
        if (player.getGameMode() == GameMode.CREATIVE) return;
        for (ItemStack rest : player.getInventory().addItem(new ItemStack(material)).values())
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
    }
    /**
     * Acts only in arrakis, keyed on the item id in the hand that was used.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void feed(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer(); Entity entity = event.getRightClicked();
        if (!arrakis(entity)) return;
        ItemStack stack = player.getInventory().getItem(event.getHand()); String id = itemId(stack);
        if (entity instanceof Rabbit rabbit) {
            // Every right-click on a rabbit is cancelled. Only refined spice on a breedable adult
            // that is not already in love starts 600 ticks of love mode and uses up one item.
            event.setCancelled(true);
            if ("refined_spice".equals(id) && rabbit.isAdult() && rabbit.canBreed() && rabbit.getLoveModeTicks() == 0) {
                rabbit.setLoveModeTicks(600); consume(player, event.getHand());
            }
            return;
        }
        if (entity instanceof Wolf wolf && pet(wolf)) {
            // Jerboa stew applies the first case that fits: tame if untamed, else heal 8 up to max
            // health, else love mode for a breedable adult. If no case fits, the stew is not used.
            if ("jerboa_stew".equals(id)) {
                event.setCancelled(true);
                boolean newlyTamed = !wolf.isTamed();
                if (newlyTamed) {
                    // A tame event is fired so other listeners can veto it; a cancelled event
                    // leaves the wolf untamed and the stew unused.
                    EntityTameEvent tame = new EntityTameEvent(wolf, player);
                    Bukkit.getPluginManager().callEvent(tame);
                    if (tame.isCancelled()) return;
                    wolf.setOwner(player); wolf.setSitting(false);
                    wolf.getWorld().spawnParticle(Particle.HEART, wolf.getLocation().add(0,.5,0), 7, .3,.3,.3);
                } else if (wolf.getHealth() < wolf.getAttribute(Attribute.MAX_HEALTH).getValue()) {
                    wolf.setHealth(Math.min(wolf.getAttribute(Attribute.MAX_HEALTH).getValue(), wolf.getHealth() + 8));
                } else if (wolf.isAdult() && wolf.canBreed() && wolf.getLoveModeTicks() == 0) wolf.setLoveModeTicks(600);
                else return;
                consume(player, event.getHand()); container(player, Material.BOWL);
                // The milestone is recorded only on the taming feed, and only if ownership
                // actually went to this player.
                if (newlyTamed && player.getUniqueId().equals(wolf.getOwnerUniqueId()))
                    FaunaProof.milestone(player, "husbandry_tiny_worm", wolf.getUniqueId());
            } else if ("jerboa_water_vial".equals(id) && wolf.isTamed() && player.getUniqueId().equals(wolf.getOwnerUniqueId())) {
                event.setCancelled(true); water(wolf, System.currentTimeMillis()); consume(player, event.getHand());
                container(player, Material.GLASS_BOTTLE);
            } else if (stack != null && (stack.getType().isEdible() || stack.getType() == Material.BONE)) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void breed(EntityBreedEvent event) {
        // Only a wolf born in arrakis to two pet parents becomes a pet, and it takes the mother's
        // owner.
        if (!(event.getEntity() instanceof Wolf child) || !arrakis(child) || !pet(event.getMother()) || !pet(event.getFather())) return;
        Wolf mother = (Wolf) event.getMother();
        child.getPersistentDataContainer().set(PET, PersistentDataType.BYTE, (byte) 1);
        child.setOwner(mother.getOwner()); child.setVariant(Wolf.Variant.SNOWY); child.setBaby();
        child.setRemoveWhenFarAway(false); child.customName(Component.text("Tiny worm", NamedTextColor.GOLD));
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void suffocation(EntityDamageEvent event) {
        // Applies in every world, because pet does not check the world.
        if (pet(event.getEntity()) && event.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION) event.setCancelled(true);
    }

    /**
     * Adds a +25% scalar modifier under the given key when enabled and absent, and removes it when
     * disabled and present. Looking it up by key keeps repeated calls from stacking.
     */
    private static void modifier(Wolf wolf, Attribute attribute, NamespacedKey key, boolean enabled) {
        AttributeInstance instance = wolf.getAttribute(attribute); if (instance == null) return;
        AttributeModifier old = instance.getModifier(key);
        if (enabled && old == null) instance.addModifier(new AttributeModifier(key, .25, AttributeModifier.Operation.ADD_SCALAR));
        else if (!enabled && old != null) instance.removeModifier(old);
    }
    /**
     * Sets the boost to end 90 seconds from now. Health is raised by a quarter only when no boost
     * was running, so a repeat vial only extends the time; 8 health becomes 10, capped at the
     * boosted max. Regeneration is added only when absent or at level 0, so stronger regeneration
     * is left in place.
     */
    private static void water(Wolf wolf, long now) {
        boolean fresh = wolf.getPersistentDataContainer().getOrDefault(BOOST, PersistentDataType.LONG, 0L) <= now;
        double before = wolf.getHealth();
        wolf.getPersistentDataContainer().set(BOOST, PersistentDataType.LONG, now + 90_000L);
        modifier(wolf, Attribute.ATTACK_DAMAGE, DAMAGE, true); modifier(wolf, Attribute.MAX_HEALTH, HEALTH, true);
        if (fresh) wolf.setHealth(Math.min(wolf.getAttribute(Attribute.MAX_HEALTH).getValue(), before * 1.25));
        PotionEffect old = wolf.getPotionEffect(PotionEffectType.REGENERATION);
        if (old == null || old.getAmplifier() == 0) wolf.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 1800, 0));
    }
    /** Reapplies the water boost while it lasts and clears it, capping health, once it has expired. */
    private static void restoreWater(Wolf wolf) {
        if (wolf.getVariant() != Wolf.Variant.SNOWY) wolf.setVariant(Wolf.Variant.SNOWY);
        long until = wolf.getPersistentDataContainer().getOrDefault(BOOST, PersistentDataType.LONG, 0L);
        long remaining = until - System.currentTimeMillis();
        boolean active = remaining > 0;
        modifier(wolf, Attribute.ATTACK_DAMAGE, DAMAGE, active);
        modifier(wolf, Attribute.MAX_HEALTH, HEALTH, active);
        PotionEffect regen = wolf.getPotionEffect(PotionEffectType.REGENERATION);
        if (active && (regen == null || regen.getAmplifier() == 0)) {
            // Converts the remaining milliseconds to ticks, rounded up and clamped to 1..1800:
            // 90000 ms gives 1800 ticks, and 120 ms gives 3.
            int ticks = (int) Math.min(1800, Math.max(1, (remaining + 49) / 50));
            wolf.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, ticks, 0), true);
        }
        if (!active) {
            // Regeneration is removed only if a boost had been recorded and the effect is level 0,
            // so a stronger effect from elsewhere survives.
            if (until > 0 && regen != null && regen.getAmplifier() == 0) wolf.removePotionEffect(PotionEffectType.REGENERATION);
            wolf.getPersistentDataContainer().remove(BOOST);
            // With the health modifier gone, max health drops back, so current health is capped to
            // it.
            wolf.setHealth(Math.min(wolf.getHealth(), wolf.getAttribute(Attribute.MAX_HEALTH).getValue()));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void death(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity(); if (!arrakis(entity)) return;
        try {
            // Every item is built before the drop list is touched, so a build failure leaves the
            // original drops in place.
            if (entity instanceof Rabbit) {
                // A rabbit that dies burning drops cooked meat instead of raw.
                ItemStack raw = items.build(entity.getFireTicks() > 0 ? "jerboa_cooked_meat" : "jerboa_raw_meat");
                ItemStack hide = items.build("jerboa_hide");
                FaunaProof.markDrop(hide, entity.getUniqueId());
                ArrayList<ItemStack> drops = new ArrayList<>();
                drops.add(raw); drops.add(hide);
                // The two rolls are independent, 20% for a blood vial and 2% for a water vial, so
                // both can drop.
                if (random.getAsDouble() < .20) drops.add(items.build("blood_vial"));
                if (random.getAsDouble() < .02) drops.add(items.build("jerboa_water_vial"));
                event.getDrops().clear(); event.getDrops().addAll(drops);
            } else if (pet(entity)) {
                ItemStack bone = items.build("worm_memorial_bone");
                ItemMeta meta = bone.getItemMeta();
                Component name = entity.customName() == null ? Component.text("Tiny worm") : entity.customName();
                meta.displayName(name.append(Component.text(" · Memorial bone", NamedTextColor.GOLD))); bone.setItemMeta(meta);
                ItemStack spice = new ItemStack(Material.ORANGE_DYE);
                ItemMeta sm = spice.getItemMeta(); sm.displayName(Component.text("Melange Spice", NamedTextColor.GOLD));
                sm.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING, "spice");
                sm.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "origin_world"), PersistentDataType.STRING, "arrakis");
                spice.setItemMeta(sm); event.getDrops().clear(); event.getDrops().add(spice); event.getDrops().add(bone);
            }
        } catch (ReflectiveOperationException failure) {
            plugin.getLogger().severe("Native Arrakis item definition unavailable: " + failure.getClass().getSimpleName());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void cook(BlockCookEvent event) {
        if (!event.getBlock().getWorld().getName().equalsIgnoreCase("arrakis")) return;
        String source = itemId(event.getSource());
        // Only the two raw meats are mapped; any other input keeps its vanilla result.
        String result = "jerboa_raw_meat".equals(source) ? "jerboa_cooked_meat"
                : "chukka_raw_meat".equals(source) ? "chukka_cooked_meat" : null;
        if (result == null) return;
        try { event.setResult(items.build(result)); }
        catch (ReflectiveOperationException failure) {
            // Cancelling keeps the raw item in the furnace instead of producing a vanilla result.
            event.setCancelled(true);
            plugin.getLogger().warning("Fauna cooking definition unavailable; input retained");
        }
    }

    /**
     * Resolves the engine's API through that plugin's own class loader, fetches the definition by
     * id and builds one item. A missing or disabled plugin, or an unknown id, throws
     * ReflectiveOperationException, which the callers log.
     */
    private static ItemStack item(String id) throws ReflectiveOperationException {
        Plugin score = Bukkit.getPluginManager().getPlugin("SCore");
        if (score == null || !score.isEnabled()) throw new ReflectiveOperationException("Native item engine unavailable");
        ClassLoader loader = score.getClass().getClassLoader();
        Class<?> api = loader.loadClass("com.ssomar.score.api.executableitems.ExecutableItemsAPI");
        Object manager = api.getMethod("getExecutableItemsManager").invoke(null);
        Class<?> managerAPI = loader.loadClass("com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface");
        Optional<?> definition = (Optional<?>) managerAPI.getMethod("getExecutableItem", String.class).invoke(manager, id);
        if (definition.isEmpty()) throw new ReflectiveOperationException("Missing native item definition");
        Class<?> itemAPI = loader.loadClass("com.ssomar.score.api.executableitems.config.ExecutableItemInterface");
        ItemStack built = (ItemStack) itemAPI.getMethod("buildItem", int.class, Optional.class, Optional.class)
                .invoke(definition.get(), 1, Optional.empty(), Optional.empty());
        ItemMeta origin = built.getItemMeta();
        // Every built item is stamped with origin world arrakis.
        origin.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "origin_world"), PersistentDataType.STRING, "arrakis");
        built.setItemMeta(origin);
        Plugin translator = Bukkit.getPluginManager().getPlugin("JarvisTranslator");
        if (translator != null && translator.isEnabled()) {
            // The translator hook is optional. A missing method is ignored, while other reflection
            // failures still propagate to the caller.
            try { translator.getClass().getMethod("markCreatedItem", ItemStack.class).invoke(translator, built); }
            catch (NoSuchMethodException ignored) { /* translator without this hook */ }
        }
        return built;
    }

    /**
     * Acts only when this plugin is disabled. Removing the instance lets start run again and turns
     * bloom into a no-op. Pets lose their boost modifiers and have health capped, but the stored
     * expiry stays, so restoreWater can reapply a boost that is still running.
     */
    @EventHandler public void disable(PluginDisableEvent event) {
        if (event.getPlugin() != plugin) return;
        INSTANCES.remove(plugin);
        if (jerboas != null) jerboas.close();
        for (World world : Bukkit.getWorlds()) for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) {
            if (pet(wolf)) {
                modifier(wolf, Attribute.ATTACK_DAMAGE, DAMAGE, false);
                modifier(wolf, Attribute.MAX_HEALTH, HEALTH, false);
                wolf.setHealth(Math.min(wolf.getHealth(), wolf.getAttribute(Attribute.MAX_HEALTH).getValue()));
            }
        }
    }
}
