/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.enchantments;

/** Enchantments. */
public enum Enchantment {
    AQUA_AFFINITY, DEPTH_STRIDER, FEATHER_FALLING, INFINITY, MENDING, POWER, PROTECTION, RESPIRATION, SOUL_SPEED,
    THORNS, UNBREAKING
}
