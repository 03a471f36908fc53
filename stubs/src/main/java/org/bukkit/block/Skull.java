/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block;

import com.destroystokyo.paper.profile.PlayerProfile;

/** A placed head's state: the profile of the item it was placed from. */
public class Skull extends BlockState {
    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }
}
