/*
 * Deterministic geometry for rock plateau formations laid out on a grid of cells. A cell index is
 * hashed by formationSeed and turned by centerX, centerZ and radius into a jittered center and
 * size; shape orients a Shape along the terrain contours, and Shape.depth gives a signed depth
 * that is positive inside and negative outside. regionDepth keeps the strongest depth over the
 * active nearby cells, while level, lowerTerrace and spireRise turn a depth into steps or spire
 * heights.
 */
package com.example.duneterrain;

/*
 * Small plateau clusters; inactive cells add no work.
 */
final class RockPlateaus {
    /**
     * Within each 8 by 8 tile only a 3 by 3 window is active, offset 0..2 per axis by the tile's
     * hash; e.g. minX 1 and minZ 2 make localX 1..3 with localZ 2..4 active, 9 of 64 positions.
     */
    static boolean activeCell(long x, long z) {
        long cellX = Math.floorDiv(x, 8), cellZ = Math.floorDiv(z, 8);
        long seed = formationSeed(cellX, cellZ);
        int minX = Math.floorMod(seed, 3);
        int minZ = Math.floorMod(seed >>> 16, 3);
        long localX = Math.floorMod(x, 8), localZ = Math.floorMod(z, 8);
        return localX >= minX && localX < minX + 3 && localZ >= minZ && localZ < minZ + 3;
    }

    static int count(long seed, int configuredMaximum) {
        // The maximum is clamped to 1..3, so with configuredMaximum 2 the result is 1 or 2.
        return 1 + Math.floorMod(seed, Math.max(1, Math.min(3, configuredMaximum)));
    }

    static int interval(int configuredInterval, int maximumHeight, int count) {
        // Always 1..5; e.g. configured 8, maximum height 12 and count 3 give min(8, 12 / 3) = 4.
        return Math.max(1, Math.min(5, Math.min(configuredInterval, Math.max(1, maximumHeight / count))));
    }

    static int level(double depth, int count) {
        if (depth < 0.10) return 0;
        // Depths from 0.10 up fall into bands of 0.78 / count; with count 3 depth 0.40 gives 1 +
        // floor(0.30 / 0.26) = 2, and depths of 0.88 or more are capped at count.
        return Math.min(count, 1 + (int) Math.floor((depth - 0.10) / (0.78 / count)));
    }

    static double terrain(double x, double z, double scale) {
        return Math.sin(x * scale) * Math.cos(z * scale * 1.13)
                + Math.sin(x * scale * 2.7 + z * scale * 1.45) * 0.35;
    }

    // Orients the formation across the local terrain gradient.
    static Shape shape(long seed, long centerX, long centerZ, double radius, double scale) {
        // Central differences 16 blocks apart estimate the gradient, and the added quarter turn
        // makes the along axis follow the contour.
        double gradientX = terrain(centerX + 8L, centerZ, scale) - terrain(centerX - 8L, centerZ, scale);
        double gradientZ = terrain(centerX, centerZ + 8L, scale) - terrain(centerX, centerZ - 8L, scale);
        double angle = Math.atan2(gradientZ, gradientX) + Math.PI / 2.0;
        return new Shape(seed, centerX, centerZ, radius, scale, Math.cos(angle), Math.sin(angle));
    }

    record Shape(
            long seed, long centerX, long centerZ, double radius, double scale,
            double cosine, double sine) {
        double depth(long x, long z) {
            // Offsets are measured in radii; ignoring noise, a point one radius along the axis or
            // 0.57 radii across it has norm 1 and depth 0, the formation's edge.
            double u = (x - centerX) / radius;
            double v = (z - centerZ) / radius;
            double along = u * cosine + v * sine;
            double across = -u * sine + v * cosine;
            double lobed = along + 0.14 * noise(along * 2.0 + 17.0,
                    across * 2.0 - 9.0, seed);
            double spine = 0.24 * noise(along * 2.2 - 31.0, 7.0, seed ^ 0x51ED2705L)
                    + 0.12 * (terrain(x, z, scale) - terrain(centerX, centerZ, scale));
            double width = 0.57 + 0.14 * noise(along * 2.5, 13.0, seed ^ 0x6EED0E9DL);
            double ridge = (across - spine + 0.10 * noise(along * 3.0,
                    across * 3.0, ~seed)) / width;
            double nondimensional = Math.pow(Math.pow(Math.abs(lobed), 2.60)
                    + Math.pow(Math.abs(ridge), 2.60), 1.0 / 2.60);
            return 1.0 - nondimensional + 0.17 * noise(along * 3.1 + 4.0,
                    across * 3.1 - 5.0, seed ^ 0x9E3779B9L);
        }
    }

    static int lowerTerrace(double depth) {
        // Only the rim 0.025..0.25 gets terraces, in steps of 0.075: depth 0.12 gives 1 +
        // floor(0.095 / 0.075) = 2, capped at 3.
        if (depth < 0.025 || depth >= 0.25) return 0;
        return Math.min(3, 1 + (int) Math.floor((depth - 0.025) / 0.075));
    }

    static int spireRise(long seed, long x, long z, double depth, int height) {
        if (depth <= 0.25 || depth >= 0.46 || height <= 0) return 0;
        // Spires start where terraces end; the sine edge peaks at depth 0.355, cubing sharpens the
        // ridge noise and shatter scales by 65 to 100 percent, so height 40 with all factors at 1
        // gives 40.
        double phase = Math.PI * (depth - 0.25) / 0.21;
        double edge = Math.sin(phase);
        double ridge = 1.0 - Math.abs(noise(x / 16.0, z / 16.0,
                seed ^ 0x45524F53494F4EL));
        double shatter = 0.65 + 0.35 * (noise(x / 4.5, z / 4.5, ~seed) + 1.0)
                / 2.0;
        return (int) Math.floor(Math.min(64, height)
                * edge * Math.pow(ridge, 3.0) * shatter);
    }

    static int highestGround(Shape shape, int baseHeight, double heightRange) {
        // Scans blocks within twice the radius plus 3 of the center and returns the highest
        // terrain inside the shape, or baseHeight when no point has non-negative depth.
        int reach = (int) Math.ceil(shape.radius() * 2.0) + 3;
        int highest = Integer.MIN_VALUE;
        for (int x = (int) shape.centerX() - reach; x <= shape.centerX() + reach; x++) {
            for (int z = (int) shape.centerZ() - reach; z <= shape.centerZ() + reach; z++) {
                if (shape.depth(x, z) >= 0.0) {
                    int wave = (int) Math.round(terrain(x, z, shape.scale())
                            * heightRange);
                    highest = Math.max(highest, baseHeight + wave);
                }
            }
        }
        return highest == Integer.MIN_VALUE ? baseHeight : highest;
    }

    static long formationSeed(long cellX, long cellZ) {
        return mix(cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL
                ^ 0x4441524B49534C41L);
    }

    static long axisCenter(long cell, int minimumGap, int maximumGap, long salt) {
        int spacing = (minimumGap + maximumGap) / 2;
        // Centers jitter by at most a quarter of the gap range: gaps 40 and 60 give spacing 50,
        // margin 5, centers at cell * 50 + 25 with offsets -5..5; equal gaps give no jitter.
        int margin = Math.min(spacing - minimumGap, maximumGap - spacing) / 2;
        long hash = mix(cell ^ salt);
        long offset = Math.floorMod(hash, margin * 2L + 1L) - margin;
        return cell * spacing + spacing / 2 + offset;
    }

    static long centerX(long cellX, int minimumGap, int maximumGap) {
        return axisCenter(cellX, minimumGap, maximumGap, 1609587929392839161L);
    }

    static long centerZ(long cellZ, int minimumGap, int maximumGap) {
        return axisCenter(cellZ, minimumGap, maximumGap, -8796714831421723037L);
    }

    static int radius(long seed, int minimum, int maximum) {
        return minimum + (int) Math.floorMod(seed >>> 1, maximum - minimum + 1L);
    }

    static double regionDepth(int x, int z, int minimumGap, int maximumGap,
                              int minimum, int maximum, double scale) {
        // Returns -1.0 when no active shape is in range; spacing must be at least 1, since
        // floorDiv throws ArithmeticException on zero.
        int spacing = (minimumGap + maximumGap) / 2;
        int reach = (int) Math.ceil(maximum * 2.0) + 3;
        double strongest = -1.0;
        for (int cx = Math.floorDiv(x - reach, spacing);
             cx <= Math.floorDiv(x + reach, spacing); cx++) {
            for (int cz = Math.floorDiv(z - reach, spacing);
                 cz <= Math.floorDiv(z + reach, spacing); cz++) {
                long seed = formationSeed(cx, cz);
                if (!activeCell(cx, cz)) continue;
                Shape shape = shape(seed, centerX(cx, minimumGap, maximumGap),
                        centerZ(cz, minimumGap, maximumGap),
                        radius(seed, minimum, maximum), scale);
                strongest = Math.max(strongest, shape.depth(x, z));
            }
        }
        return strongest;
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    static double noise(double x, double z, long seed) {
        // Corner values are blended with the smoothstep 3t² − 2t³, so the result is continuous and
        // stays within -1..1.
        long x0 = (long) Math.floor(x), z0 = (long) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        fx = fx * fx * (3.0 - 2.0 * fx);
        fz = fz * fz * (3.0 - 2.0 * fz);
        double a = sample(x0, z0, seed), b = sample(x0 + 1, z0, seed);
        double c = sample(x0, z0 + 1, seed), d = sample(x0 + 1, z0 + 1, seed);
        return (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
    }

    private static double sample(long x, long z, long seed) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ seed;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        // The top 53 bits become a double in 0..1, then mapped to -1..1.
        return (((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }
}
