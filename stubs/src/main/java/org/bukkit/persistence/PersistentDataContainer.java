/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

/** Keyed values kept on an item. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <C> void set(NamespacedKey key, PersistentDataType<C> type, C value) {
        values.put(key, value);
    }

    public <C> C get(NamespacedKey key, PersistentDataType<C> type) {
        return type.cast(values.get(key));
    }

    public <C> boolean has(NamespacedKey key, PersistentDataType<C> type) {
        return get(key, type) != null;
    }

    /** A copy of this container (stand-in helper for item meta). */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
