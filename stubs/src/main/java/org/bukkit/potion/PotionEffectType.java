/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.potion;

/** Potion effect types. */
public enum PotionEffectType {
    BLINDNESS, FIRE_RESISTANCE, GLOWING, MINING_FATIGUE, REGENERATION, SLOWNESS
}
