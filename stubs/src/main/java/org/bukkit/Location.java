/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/** A position in a world. */
public class Location implements Cloneable {
    private final World world;
    /**
     * Unlike Bukkit, this stub keeps no yaw or pitch, so equals and clone use only the world and
     * the coordinates.
     */
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) {
        x += dx; y += dy; z += dz;
        return this;
    }

    public Location add(Vector v) {
        return add(v.getX(), v.getY(), v.getZ());
    }

    public Location subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public double distance(Location o) {
        return toVector().subtract(o.toVector()).length();
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    /** Live entities within the given distance on each axis. */
    public Collection<Entity> getNearbyEntities(double dx, double dy, double dz) {
        // Here only an entity's position is tested against the box, while Paper tests the entity's
        // bounding box.
        return world.getEntities().stream().filter(e -> !e.isDead()
                && Math.abs(e.getLocation().x - x) <= dx && Math.abs(e.getLocation().y - y) <= dy
                && Math.abs(e.getLocation().z - z) <= dz).collect(Collectors.toList());
    }

    public Collection<Player> getNearbyPlayers(double radius) {
        return getNearbyEntities(radius, radius, radius).stream().filter(e -> e instanceof Player)
                .map(e -> (Player) e).collect(Collectors.toList());
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return String.format("(%.1f, %.1f, %.1f)", x, y, z);
    }
}
