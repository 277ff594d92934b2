/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.util;

public class Vector {
    /**
     * Final here, unlike Bukkit's mutable Vector.
     */
    private final double x, y, z;
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double lengthSquared() { return x * x + y * y + z * z; }
}
