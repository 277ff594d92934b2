/*
 * Produces terrain heights, biomes and chunk blocks for four named planets, all derived from the
 * world seed. Hashed lattice values feed smoothed value noise, which is stacked into octaves and
 * domain-warped into climate fields. height combines these fields per planet, and biome reads that
 * height plus further climate fields for a column. generate fills each chunk in two passes: a
 * column pass lays rock, surface, water and special features, then a decoration pass places
 * flowers and trees. Every noise query is a pure function of seed and coordinates, so neighbouring
 * chunks agree at their borders; only decoration depends on the order of calls to the supplied
 * Random.
 */
package com.example.duneterrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public final class TemperateLandscape {
    /**
     * Water level: columns are flooded up to this y, and most biome thresholds are offsets from
     * it.
     */
    public static final int SEA = 64;
    /**
     * Exact, case-sensitive match against four planet names.
     */
    public static boolean enabled(String planet) {
        return Set.of("caladan", "kaitain", "giedi_prime", "sigma_draconis_iv").contains(planet);
    }
    /**
     * Alternating xor-shifts and odd-constant multiplies spread every input bit across the output,
     * so adjacent lattice coordinates give unrelated hashes.
     */
    private static long mix(long v) { v=(v^(v>>>30))*0xbf58476d1ce4e5b9L; v=(v^(v>>>27))*0x94d049bb133111ebL; return v^(v>>>31); }
    // Hashed lattice value in [-1, 1)
    private static double point(long s,long x,long z){ return (mix(s^(x*0x9e3779b97f4a7c15L)^(z*0xc2b2ae3d27d4eb4fL))>>>11)*(1d/(1L<<52))-1d; }
    private static double lerp(double a,double b,double t){ return a+(b-a)*t; }
    /**
     * Quintic fade 6t^5-15t^4+10t^3: maps 0 to 0, .5 to .5 and 1 to 1, with flat first and second
     * derivatives at both ends, so interpolated noise shows no creases along lattice lines.
     */
    private static double smooth(double t){ return t*t*t*(t*(t*6-15)+10); }
    /**
     * Bilinear blend of the four lattice values around the cell holding (x,z); scale must be
     * positive. floorDiv and floorMod keep negative coordinates in the right cell, e.g. x=-1 with
     * scale 100 gives cell -1 and fraction .99. The result stays in [-1,1) because it is a convex
     * mix of point values.
     */
    static double noise(long s,int x,int z,int scale){ long cx=Math.floorDiv(x,scale),cz=Math.floorDiv(z,scale); double tx=smooth((double)Math.floorMod(x,scale)/scale),tz=smooth((double)Math.floorMod(z,scale)/scale); return lerp(lerp(point(s,cx,cz),point(s,cx+1,cz),tx),lerp(point(s,cx,cz+1),point(s,cx+1,cz+1),tx),tz); }
    /**
     * Weights .58+.27+.11+.04 sum to 1, so the result stays in [-1,1); each octave halves the
     * scale down to a floor of 24, 16 or 12, and the xor'ed seeds keep the octaves independent.
     */
    private static double layered(long s,int x,int z,int scale){ return .58*noise(s,x,z,scale)+.27*noise(s^0x641,x,z,Math.max(24,scale/2))+.11*noise(s^0x182,x,z,Math.max(16,scale/4))+.04*noise(s^0x93,x,z,Math.max(12,scale/8)); }
    // Domain-warped noise used for large climate zones
    private static double climate(long s,int x,int z,int scale){
        // Shifts the sample point by up to .24*scale per axis using noise twice as coarse, e.g.
        // about 149 blocks at scale 620, bending straight zero contours into meanders.
        int wx=(int)Math.round(x+noise(s^0x5b,x,z,scale*2)*scale*.24), wz=(int)Math.round(z+noise(s^0xac,x,z,scale*2)*scale*.24);
        return .85*noise(s,wx,wz,scale)+.15*noise(s^0x1a5,wx,wz,Math.max(48,scale/3));
    }
    /**
     * Soft absolute value: 0 at n=0 and close to |n| elsewhere (n=1 gives about .90), with a
     * rounded valley; turns signed noise into ridges.
     */
    private static double ridge(double n){ return Math.sqrt(n*n+.012)-Math.sqrt(.012); }
    private static double clamp(double n){ return Math.max(0,Math.min(1,n)); }
    /**
     * Sand strip height above SEA, 2 to 6 blocks; biome and generate both read it, so kaitain's
     * BEACH biome and its sand surface coincide.
     */
    private static double beachWidth(long s,int x,int z){ return 4+noise(s^0x26f,x,z,96)*2; }
    /**
     * Rivers follow the zero contour of a warped field; this is the column's distance from it, 0
     * on the centre line.
     */
    private static double riverDistance(long s,int x,int z){ return Math.abs(climate(s^0x5249564552L,x,z,620)); }
    private static double riverHeight(long s,int x,int z,double h){
        // At or below 60 the column is already under water, and from 109 up the highland factor is
        // zero anyway.
        if(h<=60||h>=109)return h;
        // 1 within .014 of the contour, fading to 0 at .079.
        double river=1-smooth(clamp((riverDistance(s,x,z)-.014)/.065));
        // Full at h<=89, none at h>=109, so rivers fade out on high ground.
        double highland=1-smooth(clamp((h-SEA-25)/20));
        // Example: distance .010 and h=80 give river=1 and highland=1, so the column drops to 61,
        // three below SEA.
        return lerp(h,61,river*highland);
    }
    private static double mountains(long s,int x,int z){
        double spine=climate(s^0x4d4f554e5441494eL,x,z,1400);
        // Chains lie along the zero contour of a very large warped field: band is 1 within .025 of
        // it and 0 beyond .265.
        double band=1-smooth(clamp((Math.abs(spine)-.025)/.24));
        double detail=layered(s^0x146f,x,z,500);
        // Adds 45 to 105 blocks on a chain axis and nothing away from it.
        return band*(75+detail*30);
    }
    /**
     * Falls back to SNOWY_PLAINS when the key is not registered, so callers never receive null.
     */
    private static Biome frozenDesert(){ Biome b=Registry.BIOME.get(NamespacedKey.fromString("dunerealms:frozen_desert")); return b==null?Biome.SNOWY_PLAINS:b; }
    static boolean ordosBadlands(long s,int x,int z){
        int h=height(s,x,z,"sigma_draconis_iv");
        // Needs mid-height land (69 to 149), at least 240 blocks from an island centre, in the
        // upper part of its own climate field.
        return h>68&&h<150&&islandDistance(s,x,z)>=240&&climate(s^0x5445525241434f54L,x,z,1500)>.30;
    }
    /**
     * May return null when the key is not registered; every caller checks before using it.
     */
    private static Biome sulfurBiome(){ return Registry.BIOME.get(NamespacedKey.minecraft("sulfur_caves")); }
    /**
     * Only y from -44 to 34, under a climate field above .24.
     */
    static boolean sulfurPocket(long s,int x,int y,int z){ return y<35&&y>-45&&climate(s^0x53554c465552L,x,z,900)>.24; }
    public static int height(long s,int x,int z,String planet){
        if(planet.equals("sigma_draconis_iv")){
            // l is the distance to an island centre (infinite outside island cells); arch is 0
            // where the layered field is at or below -.30 and saturates at 1 about .033, gating
            // ridges and mountains.
            double l=islandDistance(s,x,z),arch=Math.max(0,Math.min(1,(layered(s^0x1f,x,z,600)+.30)*3));
            double sea=layered(s,x,z,1100), tundra=78+sea*30+arch*ridge(layered(s^0x13,x,z,260))*64+noise(s^0x39f,x,z,70)*1.5+mountains(s,x,z)*arch*.85;
            // sink rises from 0 at sea=-.15 to 1 at sea=-.45 and pulls the height to an ocean
            // floor; at sea=-.45 that floor is about 51, with subdued ridges.
            double sink=smooth(Math.max(0,Math.min(1,(-sea-.15)/.30)));
            tundra=lerp(tundra,62+(sea+.30)*75+arch*ridge(layered(s^0x13,x,z,260))*18,sink);
            // The same field that biome reads as sky adds ridged hills on mid-height land far from
            // islands.
            if(l>=240&&tundra>68&&tundra<120&&climate(s^0x3ce,x,z,1200)<-.18)tundra+=ridge(layered(s^0xa3,x,z,90))*9;
            if(l<240){
                // Cone 30 blocks high at the centre, falling to 0 at 30 blocks.
                double cone=l<30?30*Math.pow(1-l/30,1.2):0;
                // Base 69, up to +5 toward the centre, plus the cone, minus an 8-block crater that
                // is full within 4 blocks and gone by 9; at l=0 this gives 69+5+30-8=96.
                double islet=69+clamp(1-l/112)*5+cone-8*(1-smooth(clamp((l-4)/5)));
                // Past 95 blocks the island slopes down to a sea floor at 52, reached at 160.
                if(l>95)islet=lerp(islet,52,smooth(clamp((l-95)/65)));
                // The island profile fully replaces terrain out to 130 blocks and hands over
                // smoothly by 240, the same radius used by the badlands and hills tests.
                tundra=lerp(tundra,islet,1-smooth(clamp((l-130)/110)));
            }
            return (int)Math.round(Math.max(16,tundra));
        }
        if(planet.equals("giedi_prime"))return (int)Math.round(Math.max(24,wasteland(s,x,z)));
        boolean caladan=planet.equals("caladan");
        // caladan uses smaller continents with a negative bias, giving more ocean; kaitain uses
        // larger ones biased +.40, mostly land.
        double continent=layered(s,x,z,caladan?600:950)+.30*layered(s^0x13,x,z,caladan?210:420)+(caladan?-.16:.40);
        // Within 220 blocks of the origin the continent value is at least central²*.85 (.85 at
        // 0,0), so the spawn area is land.
        double central=Math.max(0,1-Math.hypot(x,z)/220);
        if(central>0)continent=Math.max(continent,central*central*.85);
        double n=layered(s^0x2de,x,z,caladan?220:260), detail=layered(s^0x39f,x,z,70);
        // caladan: SEA-18 plus up to 90 from continents and up to about 43 of ridges that appear
        // only once continent exceeds -.20; kaitain: a gentle plain around SEA.
        double h=caladan
            ?SEA-18+continent*90+ridge(n)*48*Math.max(0,Math.min(1,(continent+.20)*3))+detail*4
            :SEA+continent*30+n*8+detail*2;
        // Mountain weight is 0 at continent -.06 and full at .44, keeping chains off the sea.
        if(caladan)h+=mountains(s,x,z)*smooth(clamp((continent+.06)/.50));
        h=riverHeight(s,x,z,h);
        return (int)Math.round(Math.max(12,Math.min(245,h)));
    }
    private static double wasteland(long s,int x,int z){
        double central=Math.max(0,1-Math.hypot(x,z)/220);
        double block=layered(s,x,z,1100);
        // Near the origin block is at least .60, fading to 0 at 220 blocks.
        if(central>0)block=Math.max(block,central*.60);
        double h=SEA+2+block*40+layered(s^0x13,x,z,300)*7+mountains(s,x,z);
        double canyon=climate(s^0x43414e594f4eL,x,z,900);
        // Full canyon depth within .012 of the field's zero contour, none beyond .082.
        double carve=1-smooth(clamp((Math.abs(canyon)-.012)/.07));
        double slice=ridge(layered(s^0x32c,x,z,320));
        // Cuts 26 blocks plus up to about 18 from the ridged slice, e.g. slice .5 cuts 36.
        return h-carve*(26+slice*20);
    }
    public static boolean lavaSurface(long s,int x,int z){ return false; }
    // Roughly one in 128 cells of 1024x1024 holds an island centre
    public static double islandDistance(long s,int x,int z){
        long cx=Math.floorDiv(x,1024), cz=Math.floorDiv(z,1024);
        long hash=mix(s^(cx*0x9e3779b97f4a7c15L)^(cz*0xc2b2ae3d27d4eb4fL)^0x4d555348524f4f4dL);
        // Low seven hash bits all zero: 1 cell in 128 holds an island.
        if((hash&0x7fL)!=0)return Double.POSITIVE_INFINITY;
        // The centre sits 384 to 639 blocks into the cell, so it is at least 384 from every edge;
        // island shaping ends at 240 blocks, so measuring only the current cell's centre misses
        // nothing.
        long ox=cx*1024+384+Math.floorMod(hash>>>8,256), oz=cz*1024+384+Math.floorMod(hash>>>24,256);
        return Math.hypot(x-ox,z-oz);
    }
    public static Biome biome(WorldInfo w,int x,int y,int z,String planet){
        // y matters only for cave biomes; surface choices use h.
        long seed=w.getSeed(); int h=height(seed,x,z,planet);
        double temp=climate(seed^0x141,x,z,420);
        if(planet.equals("sigma_draconis_iv")){
            if(y<35&&sulfurPocket(seed,x,y,z)&&sulfurBiome()!=null)return sulfurBiome();
            // Everything within 145 blocks of an island centre is mushroom fields; generate
            // withholds sea ice at the same distance.
            if(islandDistance(seed,x,z)<145)return Biome.MUSHROOM_FIELDS;
            if(ordosBadlands(seed,x,z))return temp>.20?Biome.ERODED_BADLANDS:Biome.BADLANDS;
            double sky=climate(seed^0x3ce,x,z,1200);
            if(h<50)return sky>.30?Biome.DEEP_COLD_OCEAN:Biome.DEEP_FROZEN_OCEAN;
            // Shallow water 57 to 61 deep on warmer ground becomes frozen river, otherwise ocean
            // chosen by sky.
            if(h<SEA-2)return h>SEA-8&&temp>.20?Biome.FROZEN_RIVER:(sky>.30?Biome.COLD_OCEAN:Biome.FROZEN_OCEAN);
            if(h<=SEA+2)return Biome.SNOWY_BEACH;
            if(h>155)return temp>0?Biome.JAGGED_PEAKS:Biome.FROZEN_PEAKS;
            if(h>145)return temp>.10?Biome.GROVE:Biome.SNOWY_SLOPES;
            // Checks run top to bottom, so frozen desert appears only on land no earlier rule
            // claimed.
            if(sky<-.22)return frozenDesert();
            double forest=climate(seed^0x7dab,x,z,1800);
            if(forest>.14)return Biome.OLD_GROWTH_SPRUCE_TAIGA;
            if(forest>.02)return Biome.OLD_GROWTH_PINE_TAIGA;
            if(forest>-.18)return Biome.SNOWY_TAIGA;
            if(temp<-.40)return Biome.ICE_SPIKES;
            if(temp>.30)return Biome.SNOWY_TAIGA;
            return h>105?(temp>0?Biome.WINDSWEPT_HILLS:Biome.WINDSWEPT_GRAVELLY_HILLS):Biome.SNOWY_PLAINS;
        }
        if(planet.equals("giedi_prime")){
            temp=climate(seed^0x141,x,z,1100); double storm=climate(seed^0x317,x,z,850);
            if(y<-16&&storm>.10)return Biome.DEEP_DARK; if(y<SEA-39&&storm<-.22)return Biome.DRIPSTONE_CAVES;
            // Pale garden is what remains: storm between -.40 and .25 with |temp| roughly .32 to
            // .55.
            if(h>SEA+76)return Biome.STONY_PEAKS; if(Math.abs(temp)<.32&&storm<.25)return Biome.WINDSWEPT_GRAVELLY_HILLS;
            if(storm<-.40||temp<-.55||temp>.55)return Biome.WINDSWEPT_GRAVELLY_HILLS;
            if(storm>.25)return temp>.10?Biome.ERODED_BADLANDS:(temp<-.10?Biome.WOODED_BADLANDS:Biome.BADLANDS);
            return Biome.PALE_GARDEN;
        }
        if(planet.equals("caladan")){
            // Tested first so river columns at 60 to 65 are not classed as ocean or shore.
            if(h>=SEA-4&&h<=SEA+1&&riverDistance(seed,x,z)<.018)return Biome.RIVER;
            // Lush caves under land above SEA+4, below a wavy ceiling between y 21 and 49.
            if(y<SEA-29+layered(seed^0x1af,x,z,140)*14&&h>SEA+4)return Biome.LUSH_CAVES;
            double wet=climate(seed^0x369,x,z,520), forest=climate(seed^0x2a9,x,z,640);
            if(h<40)return wet<-.15?Biome.DEEP_OCEAN:Biome.DEEP_LUKEWARM_OCEAN;
            if(h<SEA-2)return wet<-.15?Biome.LUKEWARM_OCEAN:Biome.WARM_OCEAN;
            // Mangrove uses the same .34 wetness test that generate uses to lay mud.
            if(h<=SEA+10&&wet>.18)return wet>.34?Biome.MANGROVE_SWAMP:Biome.SWAMP;
            if(h<=SEA+2)return Biome.STONY_SHORE;
            if(h>155)return Biome.STONY_PEAKS;
            if(h>115&&forest>.10)return Biome.WINDSWEPT_FOREST;
            if(forest<-.38)return Biome.OLD_GROWTH_BIRCH_FOREST;
            if(forest<-.12&&temp<0)return Biome.FOREST;
            if(temp<-.40)return Biome.CHERRY_GROVE; if(temp>.35)return Biome.BAMBOO_JUNGLE;
            return forest>.30?Biome.SPARSE_JUNGLE:Biome.JUNGLE;
        }
        if(h>=SEA-4&&h<=SEA+1&&riverDistance(seed,x,z)<.018)return Biome.RIVER;
        // Kaitain and any other name land here; the beach reaches SEA plus 2 to 6 blocks.
        if(h<SEA-2)return Biome.OCEAN; if(h<=SEA+beachWidth(seed,x,z))return Biome.BEACH;
        double locale=climate(seed^0x390,x,z,620);
        if(locale>.30)return h>SEA+24?Biome.WINDSWEPT_SAVANNA:(h>SEA+14?Biome.SAVANNA_PLATEAU:Biome.SAVANNA);
        if(temp>.30)return Biome.DARK_FOREST; if(temp<-.48)return Biome.CHERRY_GROVE; if(temp<-.25)return Biome.TAIGA;
        if(locale<-.38)return Biome.FLOWER_FOREST;
        if(locale<-.15)return Biome.BIRCH_FOREST;
        if(h>SEA+23)return Biome.MEADOW;
        return locale>.08?Biome.SUNFLOWER_PLAINS:Biome.PLAINS;
    }
    /**
     * The default case covers sigma_draconis_iv and any unknown name.
     */
    public static List<Biome> biomes(String planet){ return switch(planet){
        case "caladan"->List.of(Biome.SWAMP,Biome.MANGROVE_SWAMP,Biome.SPARSE_JUNGLE,Biome.FOREST,
            Biome.OLD_GROWTH_BIRCH_FOREST,Biome.STONY_PEAKS,Biome.WINDSWEPT_FOREST,Biome.LUKEWARM_OCEAN,
            Biome.DEEP_OCEAN,Biome.RIVER,Biome.WARM_OCEAN,Biome.DEEP_LUKEWARM_OCEAN,Biome.STONY_SHORE,
            Biome.JUNGLE,Biome.BAMBOO_JUNGLE,Biome.CHERRY_GROVE,Biome.LUSH_CAVES);
        case "giedi_prime"->List.of(Biome.STONY_PEAKS,Biome.WINDSWEPT_GRAVELLY_HILLS,Biome.DEEP_DARK,Biome.DRIPSTONE_CAVES,Biome.BADLANDS,Biome.ERODED_BADLANDS,Biome.WOODED_BADLANDS,Biome.PALE_GARDEN);
        case "kaitain"->List.of(Biome.FLOWER_FOREST,Biome.MEADOW,Biome.SUNFLOWER_PLAINS,Biome.BIRCH_FOREST,Biome.SAVANNA,Biome.SAVANNA_PLATEAU,Biome.WINDSWEPT_SAVANNA,Biome.RIVER,Biome.OCEAN,Biome.BEACH,Biome.PLAINS,Biome.DARK_FOREST,Biome.CHERRY_GROVE,Biome.TAIGA);
        default->ordosBiomes();
    }; }
    /**
     * List.of rejects nulls, so the sulfur biome is appended only when registered; the result is
     * an unmodifiable copy.
     */
    private static List<Biome> ordosBiomes(){ ArrayList<Biome> biomes=new ArrayList<>(List.of(frozenDesert(),Biome.COLD_OCEAN,Biome.DEEP_COLD_OCEAN,Biome.OLD_GROWTH_PINE_TAIGA,Biome.OLD_GROWTH_SPRUCE_TAIGA,Biome.WINDSWEPT_HILLS,Biome.WINDSWEPT_GRAVELLY_HILLS,Biome.SNOWY_PLAINS,Biome.SNOWY_SLOPES,Biome.FROZEN_RIVER,Biome.MUSHROOM_FIELDS,Biome.ICE_SPIKES,Biome.SNOWY_TAIGA,Biome.SNOWY_BEACH,Biome.FROZEN_PEAKS,Biome.JAGGED_PEAKS,Biome.FROZEN_OCEAN,Biome.DEEP_FROZEN_OCEAN,Biome.GROVE,Biome.BADLANDS,Biome.ERODED_BADLANDS)); Biome sulfur=sulfurBiome(); if(sulfur!=null)biomes.add(sulfur); return List.copyOf(biomes); }
    public static void generate(WorldInfo w,Random r,int cx,int cz,ChunkGenerator.ChunkData d,String planet){
        // max is the highest usable y; top keeps each clamped surface height for the decoration
        // pass.
        boolean caladan=planet.equals("caladan"); int min=w.getMinHeight(),max=w.getMaxHeight()-1; int[][]top=new int[16][16];
        long seed=w.getSeed();
        // Height is clamped to leave 8 blocks above the floor and 20 below the ceiling. slope is
        // the larger height change across 4 blocks on either axis divided by 4, e.g. 70 to 76
        // gives 1.5, making caladan rock. The surface is chosen by priority: giedi biome surfaces,
        // badlands, mangrove mud, sigma island rings (basalt within 30, mycelium within 112), then
        // per-planet rules.
        for(int x=0;x<16;x++)for(int z=0;z<16;z++){int gx=cx*16+x,gz=cz*16+z,h=Math.max(min+8,Math.min(max-20,height(seed,gx,gz,planet)));top[x][z]=h;double slope=Math.max(Math.abs(height(seed,gx+2,gz,planet)-height(seed,gx-2,gz,planet)),Math.abs(height(seed,gx,gz+2,planet)-height(seed,gx,gz-2,planet)))/4.0;boolean rock=caladan&&(slope>1.10||h>132&&noise(seed^0x20,gx,gz,48)>.05);boolean sigma=planet.equals("sigma_draconis_iv");boolean giedi=planet.equals("giedi_prime");double isle=sigma?islandDistance(seed,gx,gz):Double.POSITIVE_INFINITY;Biome biome=giedi||sigma?biome(w,gx,h,gz,planet):null;boolean giediBare=giedi&&(biome==Biome.STONY_PEAKS||biome==Biome.WINDSWEPT_GRAVELLY_HILLS);boolean giediBasalt=giedi&&biome==Biome.BASALT_DELTAS;boolean giediSoulSand=giedi&&biome==Biome.SOUL_SAND_VALLEY;boolean badlandsBiome=(giedi||sigma)&&(biome==Biome.BADLANDS||biome==Biome.ERODED_BADLANDS||biome==Biome.WOODED_BADLANDS);double soil=noise(seed^0x2e5,gx,gz,64);boolean ice=sigma&&Set.of(Biome.SNOWY_TAIGA,Biome.OLD_GROWTH_PINE_TAIGA,Biome.OLD_GROWTH_SPRUCE_TAIGA,Biome.GROVE).contains(biome(w,gx,h,gz,planet));boolean mangrove=caladan&&h>=SEA-2&&h<=SEA+10&&climate(seed^0x369,gx,gz,520)>.34;Material surface=giediBare?(soil>.35?Material.GRAVEL:(soil<-.45?Material.COARSE_DIRT:Material.STONE)):giediBasalt?Material.BASALT:giediSoulSand?(soil>0?Material.SOUL_SAND:Material.SOUL_SOIL):badlandsBiome?(biome==Biome.WOODED_BADLANDS?Material.COARSE_DIRT:Material.RED_SAND):mangrove?Material.MUD:(sigma?(isle<30?Material.BASALT:(isle<112?Material.MYCELIUM:(ice?Material.GRASS_BLOCK:Material.SNOW_BLOCK))):(giedi?(h>SEA+2&&!(slope>1.0)?(soil<-.20?Material.COARSE_DIRT:Material.DIRT):(soil>0?Material.STONE:Material.DEEPSLATE)):(h<SEA-2?Material.SAND:(planet.equals("kaitain")&&h<=SEA+beachWidth(seed,gx,gz)?Material.SAND:(h>SEA+2&&!rock?Material.GRASS_BLOCK:Material.STONE)))));
                // In badlands the 24 layers from h-27 to h-4 cycle brown, gray and red terracotta
                // every 12 blocks of y.
                d.setBlock(x,min,z,Material.BEDROCK); for(int y=min+1;y<h-3;y++)d.setBlock(x,y,z,badlandsBiome&&y>h-28?(Math.floorMod(y,12)<4?Material.BROWN_TERRACOTTA:(Math.floorMod(y,12)<8?Material.GRAY_TERRACOTTA:Material.RED_TERRACOTTA)):(y<0?Material.DEEPSLATE:Material.STONE));
                // Grass and coarse dirt sit on dirt; other surfaces repeat themselves three blocks
                // down.
                for(int y=h-3;y<h;y++)d.setBlock(x,y,z,surface==Material.GRASS_BLOCK||surface==Material.COARSE_DIRT?Material.DIRT:(surface==Material.CRIMSON_NYLIUM||surface==Material.WARPED_NYLIUM?Material.NETHERRACK:surface)); d.setBlock(x,h,z,surface);
                if(ice&&h>SEA+2)d.setBlock(x,h+1,z,Material.SNOW); if(!giedi)for(int y=h+1;y<=SEA;y++)d.setBlock(x,y,z,giedi?Material.LAVA:Material.WATER);
                // The innermost 5 blocks of an island get a lava surface.
                if(sigma&&h<SEA&&isle>=145)d.setBlock(x,SEA,z,Material.ICE); if(sigma&&isle<5)d.setBlock(x,h,z,Material.LAVA);
                // Within the 35 to 48 ring, 6x6 patches repeating every 11 blocks in x and 13 in z
                // get magma, water and a bubble column.
                if(sigma&&isle>34&&isle<49&&Math.floorMod(gx,11)<6&&Math.floorMod(gz,13)<6){d.setBlock(x,h-2,z,Material.MAGMA_BLOCK);d.setBlock(x,h-1,z,Material.WATER);d.setBlock(x,h,z,Material.BUBBLE_COLUMN);} }
        Material[]flowers={Material.POPPY,Material.DANDELION,Material.CORNFLOWER,Material.AZURE_BLUET,Material.OXEYE_DAISY};
        // Uses the chunk Random, so call order fixes placement. Trees start only at x,z 3 to 12,
        // keeping the widest canopy radius of 3 inside the chunk; chance per column is 9.5% on
        // caladan, 2.2% elsewhere. Spruce canopies taper from radius 3; others use 3 then 2 over
        // the top four layers, in a diamond |dx|+|dz|<=2r-1. Leaves fill only air, with distance
        // set from their offset and clamped to 1..7.
        for(int x=0;x<16;x++)for(int z=0;z<16;z++){int h=top[x][z],wx=cx*16+x,wz=cz*16+z;boolean giedi=planet.equals("giedi_prime");if(h>SEA+2&&!planet.equals("sigma_draconis_iv")&&(giedi||d.getType(x,h,z)==Material.GRASS_BLOCK)&&!(Math.hypot(wx,wz)<16)){if(planet.equals("kaitain")&&r.nextDouble()<0.10)d.setBlock(x,h+1,z,flowers[r.nextInt(flowers.length)]);if(x>=3&&x<=12&&z>=3&&z<=12&&!(r.nextDouble()>(caladan?.095:.022))){int v=r.nextInt(100);Biome tree=giedi?biome(w,wx,h,wz,planet):null;if(giedi&&!Set.of(Biome.PALE_GARDEN,Biome.CRIMSON_FOREST,Biome.WARPED_FOREST,Biome.WOODED_BADLANDS).contains(tree))continue;Material log=giedi?(tree==Biome.CRIMSON_FOREST?Material.CRIMSON_STEM:(tree==Biome.WARPED_FOREST?Material.WARPED_STEM:Material.PALE_OAK_LOG)):(caladan?(v<65?Material.JUNGLE_LOG:(v<88?Material.SPRUCE_LOG:Material.CHERRY_LOG)):(v<25?Material.OAK_LOG:(v<45?Material.BIRCH_LOG:(v<65?Material.DARK_OAK_LOG:(v<80?Material.SPRUCE_LOG:(v<90?Material.CHERRY_LOG:Material.ACACIA_LOG))))));Material leaf=switch(log){case JUNGLE_LOG->Material.JUNGLE_LEAVES;case SPRUCE_LOG->Material.SPRUCE_LEAVES;case BIRCH_LOG->Material.BIRCH_LEAVES;case DARK_OAK_LOG->Material.DARK_OAK_LEAVES;case CHERRY_LOG->Material.CHERRY_LEAVES;case ACACIA_LOG->Material.ACACIA_LEAVES;case PALE_OAK_LOG->Material.PALE_OAK_LEAVES;case CRIMSON_STEM->Material.NETHER_WART_BLOCK;case WARPED_STEM->Material.WARPED_WART_BLOCK;default->Material.OAK_LEAVES;};int trunk=(caladan?7:5)+r.nextInt(caladan?6:4);if(h+trunk+3>=max||!d.getType(x,h+2,z).isAir())continue;for(int i=1;i<=trunk;i++)d.setBlock(x,h+i,z,log);for(int dy=(log==Material.SPRUCE_LOG?2:trunk-2);dy<=trunk+1;dy++){int fr=(log==Material.SPRUCE_LOG?Math.min(3,1+(trunk-dy)/2):(dy>=trunk?2:3));fr=Math.max(0,fr);for(int dx=-fr;dx<=fr;dx++)for(int dz=-fr;dz<=fr;dz++)if(Math.abs(dx)+Math.abs(dz)<=fr*2-1||fr==0){int lx=x+dx,lz=z+dz,ly=h+dy;if(lx>=0&&lx<16&&lz>=0&&lz<16&&d.getType(lx,ly,lz).isAir()){BlockData b=Bukkit.createBlockData(leaf);if(b instanceof Leaves le){le.setPersistent(false);le.setDistance(Math.max(1,Math.min(7,Math.abs(dx)+Math.abs(dz)+Math.max(0,dy-trunk))));}d.setBlock(lx,ly,lz,b);}}}}}}
    }
}
