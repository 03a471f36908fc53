/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.attribute;

/** Attributes with their default base values. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.1), GENERIC_ATTACK_DAMAGE(1), GENERIC_ATTACK_SPEED(4);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
