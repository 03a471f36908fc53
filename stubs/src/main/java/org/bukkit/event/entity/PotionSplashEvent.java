/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A thrown splash potion lands. */
public class PotionSplashEvent extends Event implements Cancellable {
    private final ThrownPotion potion;

    public PotionSplashEvent(ThrownPotion potion) {
        this.potion = potion;
    }

    public ThrownPotion getPotion() { return potion; }
}
