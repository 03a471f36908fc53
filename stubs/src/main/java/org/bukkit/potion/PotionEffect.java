/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.potion;

/** A potion effect; the stand-in keeps its type (effects do not wear off). */
public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, true, true);
    }

    public PotionEffectType getType() { return type; }
}
