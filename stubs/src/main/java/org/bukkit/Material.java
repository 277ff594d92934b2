/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** Blocks are solid unless flagged; items are never blocks. */
public enum Material {
    AIR(Flag.AIR), CAVE_AIR(Flag.AIR), VOID_AIR(Flag.AIR), WATER(Flag.LIQUID), LAVA(Flag.LIQUID), BUBBLE_COLUMN(Flag.OPEN),
    STONE, DEEPSLATE, COBBLED_DEEPSLATE, TUFF, ANDESITE, POLISHED_ANDESITE, COBBLESTONE, MOSSY_COBBLESTONE, BEDROCK, GRAVEL,
    BLACKSTONE, POLISHED_BLACKSTONE, BASALT, NETHERRACK, CRIMSON_NYLIUM, WARPED_NYLIUM, SOUL_SAND, SOUL_SOIL, MAGMA_BLOCK, GLOWSTONE,
    GRASS_BLOCK, DIRT, COARSE_DIRT, DIRT_PATH, MUD, MYCELIUM, SAND, RED_SAND, SUSPICIOUS_SAND, SANDSTONE, CUT_SANDSTONE, SMOOTH_SANDSTONE,
    SMOOTH_SANDSTONE_SLAB, ORANGE_TERRACOTTA, BROWN_TERRACOTTA, GRAY_TERRACOTTA, RED_TERRACOTTA, SNOW, SNOW_BLOCK, POWDER_SNOW(Flag.OPEN), ICE,
    COAL_ORE, EMERALD_ORE, ANCIENT_DEBRIS, STONE_BRICKS, POLISHED_BLACKSTONE_BRICKS, IRON_BARS, CHISELED_STONE_BRICKS, DRIED_KELP_BLOCK, OAK_PLANKS, CACTUS, GLASS_PANE,
    OAK_LOG, BIRCH_LOG, JUNGLE_LOG, SPRUCE_LOG, DARK_OAK_LOG, CHERRY_LOG, ACACIA_LOG, PALE_OAK_LOG, CRIMSON_STEM, WARPED_STEM,
    OAK_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, SPRUCE_LEAVES, DARK_OAK_LEAVES, CHERRY_LEAVES, ACACIA_LEAVES, PALE_OAK_LEAVES,
    NETHER_WART_BLOCK, WARPED_WART_BLOCK, POPPY(Flag.OPEN), DANDELION(Flag.OPEN), CORNFLOWER(Flag.OPEN), AZURE_BLUET(Flag.OPEN),
    ALLIUM(Flag.OPEN), OXEYE_DAISY(Flag.OPEN), OAK_SAPLING(Flag.OPEN), JUNGLE_SAPLING(Flag.OPEN), SPRUCE_SAPLING(Flag.OPEN), BIRCH_SAPLING(Flag.OPEN),
    DARK_OAK_SAPLING(Flag.OPEN), CHERRY_SAPLING(Flag.OPEN), ACACIA_SAPLING(Flag.OPEN), PALE_OAK_SAPLING(Flag.OPEN), MANGROVE_PROPAGULE(Flag.OPEN),
    AZALEA(Flag.OPEN), FLOWERING_AZALEA(Flag.OPEN), BAMBOO(Flag.OPEN), BAMBOO_SAPLING(Flag.OPEN), CRIMSON_FUNGUS(Flag.OPEN), WARPED_FUNGUS(Flag.OPEN),
    WHEAT(Flag.OPEN), TORCH(Flag.OPEN),
    LANTERN, RED_CARPET, WHITE_CARPET, RED_BED(Flag.SINGLE), CHEST, BARREL, FURNACE, SMOKER, BLAST_FURNACE, CRAFTING_TABLE, CRAFTER,
    CAULDRON, FLETCHING_TABLE, CARTOGRAPHY_TABLE, CAMPFIRE, SOUL_CAMPFIRE,
    ARMADILLO_SCUTE(Flag.ITEM), BONE(Flag.ITEM), BOWL(Flag.ITEM), GLASS_BOTTLE(Flag.ITEM), PAPER(Flag.ITEM), RAW_IRON(Flag.ITEM),
    ORANGE_DYE(Flag.ITEM), SUGAR(Flag.ITEM), GLOWSTONE_DUST(Flag.ITEM), RABBIT_HIDE(Flag.ITEM), IRON_NUGGET(Flag.ITEM), LEATHER(Flag.ITEM),
    COPPER_INGOT(Flag.ITEM), IRON_INGOT(Flag.ITEM), EGG(Flag.ITEM | Flag.SIXTEEN), BREAD(Flag.ITEM | Flag.EDIBLE),
    DRIED_KELP(Flag.ITEM | Flag.EDIBLE), CHICKEN(Flag.ITEM | Flag.EDIBLE), COOKED_CHICKEN(Flag.ITEM | Flag.EDIBLE),
    RABBIT(Flag.ITEM | Flag.EDIBLE), COOKED_RABBIT(Flag.ITEM | Flag.EDIBLE), RABBIT_STEW(Flag.ITEM | Flag.EDIBLE | Flag.SINGLE),
    POTION(Flag.ITEM | Flag.SINGLE), BRUSH(Flag.ITEM | Flag.SINGLE), GOLDEN_HELMET(Flag.ITEM | Flag.SINGLE),
    GOLDEN_CHESTPLATE(Flag.ITEM | Flag.SINGLE), GOLDEN_LEGGINGS(Flag.ITEM | Flag.SINGLE), GOLDEN_BOOTS(Flag.ITEM | Flag.SINGLE);

    private static final class Flag { static final int AIR = 1, LIQUID = 2, OPEN = 4, ITEM = 8, EDIBLE = 16, SINGLE = 32, SIXTEEN = 64; }
    private final int flags;
    Material() { this(0); }
    Material(int flags) { this.flags = flags; }
    public boolean isAir() { return (flags & Flag.AIR) != 0; }
    public boolean isSolid() { return (flags & (Flag.AIR | Flag.LIQUID | Flag.OPEN | Flag.ITEM)) == 0; }
    public boolean isBlock() { return (flags & Flag.ITEM) == 0; }
    public boolean isEdible() { return (flags & Flag.EDIBLE) != 0; }
    public int getMaxStackSize() { return (flags & Flag.SINGLE) != 0 ? 1 : (flags & Flag.SIXTEEN) != 0 ? 16 : 64; }
    public BlockData createBlockData() { return BlockData.create(this); }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    /** Accepts "stone", "STONE" or "minecraft:stone"; null when unknown. */
    public static Material matchMaterial(String name) {
        // Removes "MINECRAFT:" wherever it appears and turns only single spaces into underscores;
        // Bukkit's matchMaterial also folds runs of whitespace and drops other non-word
        // characters, so "oak log!" matches OAK_LOG there but gives null here.
        String plain = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try { return valueOf(plain); } catch (IllegalArgumentException unknown) { return null; }
    }
}
