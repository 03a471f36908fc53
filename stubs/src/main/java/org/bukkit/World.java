/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Skull;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;

/** A flat world: STONE at y = 63, air elsewhere, and what was set since. */
public class World {
    private final Server server;
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final Map<List<Integer>, BlockState> states = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<String, Integer> effects = new TreeMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The block data at a position (stand-in helper for Block). */
    public BlockData getData(int x, int y, int z) {
        BlockData data = blocks.get(List.of(x, y, z));
        return data != null ? data : (y == 63 ? Material.STONE : Material.AIR).createBlockData();
    }

    /** Sets the block data at a position; a new chest or head gets a new state (stand-in helper for Block). */
    public void setData(int x, int y, int z, BlockData data) {
        List<Integer> pos = List.of(x, y, z);
        Material old = getData(x, y, z).getMaterial();
        blocks.put(pos, data);
        if (old != data.getMaterial()) {
            states.remove(pos);
            switch (data.getMaterial()) {
                case CHEST -> states.put(pos, new Chest());
                case PLAYER_HEAD, PLAYER_WALL_HEAD -> states.put(pos, new Skull());
                default -> { }
            }
        }
    }

    /** The state at a position (stand-in helper for Block). */
    public BlockState getState(int x, int y, int z) {
        return states.getOrDefault(List.of(x, y, z), new BlockState());
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Drops a removed entity (stand-in helper for Entity.remove). */
    public void forget(Entity entity) {
        entities.remove(entity.getEntityId());
    }

    /** Places a new entity in this world (stand-in helper). */
    public <T extends Entity> T add(T entity, Location location) {
        entity.init(this, server.nextEntityId(), location.clone());
        entities.put(entity.getEntityId(), entity);
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return add(type.getDeclaredConstructor().newInstance(), location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = spawn(location, Item.class);
        item.setItemStack(stack.clone());
        return item;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        // Bukkit drops a naturally dropped item with a small random offset; this stub drops it at
        // the exact location.
        return dropItem(location, stack);
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        FallingBlock block = spawn(location, FallingBlock.class);
        block.setBlockData(data);
        return block;
    }

    /** Clears the blocks within the power's radius when it breaks blocks, and hurts living entities near it. */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        if (power <= 0) {
            return false;
        }
        // Unlike a real explosion, setFire is ignored and every non-air block whose centre lies
        // within power blocks is cleared, with no blast resistance, drops or randomness.
        int broken = 0;
        int r = (int) Math.ceil(power);
        for (int x = -r; x <= r && breakBlocks; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block block = location.clone().add(x, y, z).getBlock();
                    if (!block.getType().isAir() && block.getLocation().add(0.5, 0.5, 0.5).distance(location) <= power) {
                        block.setType(Material.AIR);
                        broken++;
                    }
                }
            }
        }
        for (Entity entity : location.getNearbyEntities(power, power, power)) {
            double distance = entity.getLocation().distance(location);
            if (entity instanceof LivingEntity living && distance <= power) {
                // Damage follows this stub's own linear rule, not the game's exposure-based one:
                // power 4 at distance 2 gives (1 - 0.5) × 4 × 4 = 8.
                living.damage((1 - distance / power) * 4 * power);
            }
        }
        playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 4, 1);
        server.print("[world] explosion at " + location + " power " + power + ", " + broken + " blocks broken");
        return true;
    }

    /** Counts the particle. */
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
        // Unlike Bukkit, nothing is shown to players here; each call adds one to the count for its
        // particle type, whatever the count, offsets or data.
        effects.merge("particle " + particle, 1, Integer::sum);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
                              double extra) {
        spawnParticle(particle, location, count, dx, dy, dz);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
                                  T data) {
        spawnParticle(particle, location, count, dx, dy, dz);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
                                  double extra, T data) {
        spawnParticle(particle, location, count, dx, dy, dz);
    }

    /** Counts the sound. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.merge("sound " + sound, 1, Integer::sum);
    }

    /** Particle and sound counts per type (stand-in helper for the console). */
    public Map<String, Integer> getEffectCounts() {
        return effects;
    }

    /** One tick: primed TNT burns down and explodes with its yield. */
    public void tick() {
        for (Entity entity : getEntities()) {
            if (entity instanceof TNTPrimed tnt && !tnt.isDead()) {
                tnt.setFuseTicks(tnt.getFuseTicks() - 1);
                if (tnt.getFuseTicks() <= 0) {
                    tnt.remove();
                    createExplosion(tnt.getLocation(), tnt.getYield(), false, true);
                }
            }
        }
    }
}
