/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.UUID;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Sets the running server (stand-in helper). */
    static void setServer(Server running) {
        server = running;
    }

    public static PlayerProfile createProfile(UUID id) {
        return new PlayerProfile(id);
    }

    public static boolean addRecipe(ShapedRecipe recipe) {
        return server.addRecipe(recipe);
    }

    public static boolean removeRecipe(NamespacedKey key) {
        return server.removeRecipe(key);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
