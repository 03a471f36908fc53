/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A player places the held item as a block. */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Player player;
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Block placed, Player player, ItemStack itemInHand) {
        this.placed = placed;
        this.player = player;
        this.itemInHand = itemInHand;
    }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return itemInHand; }
}
