/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

/** A potion's meta: its base type. */
public class PotionMeta extends ItemMeta {
    private PotionType baseType;

    public PotionType getBasePotionType() { return baseType; }
    public void setBasePotionType(PotionType type) { baseType = type; }

    @Override
    public String describe() {
        return super.describe() + " potion=" + baseType;
    }
}
