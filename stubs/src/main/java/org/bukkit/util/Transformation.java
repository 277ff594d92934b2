/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale; private final Quaternionf left, right;
    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) { this.translation = translation; this.left = left; this.scale = scale; this.right = right; }
    public Vector3f getTranslation() { return translation; }
    public Vector3f getScale() { return scale; }
}
