/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.persistence;

/** A type of value kept in a persistent data container. */
public final class PersistentDataType<C> {
    public static final PersistentDataType<Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> type;

    private PersistentDataType(Class<C> type) {
        this.type = type;
    }

    /** The value as this type, or null when it is another (stand-in helper). */
    C cast(Object value) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
