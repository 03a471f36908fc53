/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/** A head's meta: its profile. */
public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() { return profile; }
    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }
}
