/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.attribute;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Value = (base + added numbers) * (1 + added scalars) * each (1 + multiplier); one modifier per key. */
public class AttributeInstance {
    private final Attribute attribute; private final double defaultValue; private double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();
    public AttributeInstance(Attribute attribute, double defaultValue) { this.attribute = attribute; this.defaultValue = defaultValue; this.base = defaultValue; }
    public Attribute getAttribute() { return attribute; }
    public double getDefaultValue() { return defaultValue; }
    public void setBaseValue(double value) { base = value; }
    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }
    public AttributeModifier getModifier(NamespacedKey key) { return modifiers.get(key); }
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getKey(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied: " + modifier.getKey());
    }
    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.getKey()); }
    public double getValue() {
        double value = base, scalar = 1, product = 1;
        for (AttributeModifier m : modifiers.values()) switch (m.getOperation()) {
            case ADD_NUMBER -> value += m.getAmount();
            case ADD_SCALAR -> scalar += m.getAmount();
            case MULTIPLY_SCALAR_1 -> product *= 1 + m.getAmount();
        }
        // The result is not clamped here, unlike the server, which keeps an attribute's value
        // within that attribute's minimum and maximum.
        return value * scalar * product;
    }
}
