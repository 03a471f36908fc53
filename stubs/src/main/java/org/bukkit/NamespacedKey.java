/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.java.JavaPlugin;

/** A key in a plugin's namespace. */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
