/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** A bee: its anger and its flags. */
public class Bee extends LivingEntity {
    private int anger;

    public void setAnger(int anger) { this.anger = anger; }
    public void setHasStung(boolean stung) { }
    public void setHasNectar(boolean nectar) { }

    @Override
    public String describe() {
        return super.describe() + " anger=" + anger;
    }
}
