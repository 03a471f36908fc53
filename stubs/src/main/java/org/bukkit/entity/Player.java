/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player: what it is told is printed on the console after its name. */
public class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public boolean isOp() { return op; }
    public boolean isOnline() { return true; }
    public PlayerInventory getInventory() { return inventory; }

    /** Sets a permission for this player (stand-in helper for the console). */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.getOrDefault(permission, server.getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void showTitle(Title title) {
        server.print("[" + name + "] title: " + PlainTextComponentSerializer.plainText().serialize(title.title())
                + " | " + PlainTextComponentSerializer.plainText().serialize(title.subtitle()));
    }

    @Override
    public String describe() {
        return super.describe().replaceFirst(" PLAYER", " PLAYER " + name);
    }
}
