/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    /** Nothing here draws it, so only the lift is kept. */
    private final Vector3f translation;
    /**
     * Ignores the rotations and scale, which Paper's Transformation keeps.
     */
    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) { this.translation = new Vector3f(translation); }
    public Vector3f getTranslation() { return new Vector3f(translation); }
}
