/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

/** Particle types; the stand-in only counts them. */
public enum Particle {
    /**
     * Only these names exist; valueOf of any other Bukkit particle throws.
     */
    ANGRY_VILLAGER, BLOCK, BUBBLE, CAMPFIRE_SIGNAL_SMOKE, CLOUD, CRIT, DRAGON_BREATH, DRIPPING_LAVA, DUST, ENCHANT,
    ENCHANTED_HIT, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FALLING_DUST, FIREWORK, FLAME, HAPPY_VILLAGER, HEART,
    LARGE_SMOKE, LAVA, SMOKE, SPLASH, SWEEP_ATTACK, TOTEM_OF_UNDYING, WAX_ON, WITCH;

    /** Colour and size of a DUST particle. */
    public record DustOptions(Color color, float size) {
    }
}
