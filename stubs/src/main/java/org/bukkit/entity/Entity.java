/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import java.util.Arrays;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** An entity: it keeps what is set on it; nothing moves it. */
public class Entity {
    private World world;
    private int id;
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Component customName;
    private boolean glowing;
    private int fireTicks;
    private boolean removed;

    /** Places the entity (stand-in helper for World). */
    public void init(World world, int id, Location location) {
        this.world = world;
        this.id = id;
        this.location = location;
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return world; }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public void customName(Component name) { customName = name; }
    /**
     * setCustomNameVisible, setInvulnerable, setGravity and setPersistent ignore their argument in
     * this stub, while Bukkit stores and applies it.
     */
    public void setCustomNameVisible(boolean visible) { }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setInvulnerable(boolean invulnerable) { }
    public void setGravity(boolean gravity) { }
    public void setPersistent(boolean persistent) { }
    /**
     * These are fixed values: isOnGround is always false and getHeight is 1.8 for every type,
     * while Bukkit reports the real state and each type's own height.
     */
    public boolean isOnGround() { return false; }
    public double getHeight() { return 1.8; }

    public EntityType getType() {
        return Arrays.stream(EntityType.values()).filter(t -> t.getEntityClass() == getClass()).findFirst().orElseThrow();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        world.forget(this);
    }

    /** A line for the console's entities listing (stand-in helper). */
    public String describe() {
        return "#" + id + " " + getType() + (customName != null ? " \"" + PlainTextComponentSerializer.plainText()
                .serialize(customName) + "\"" : "") + " at " + location + (glowing ? " glowing" : "")
                + (fireTicks > 0 ? " fire=" + fireTicks : "");
    }
}
