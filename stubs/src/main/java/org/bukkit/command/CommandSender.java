/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Who runs a command: the console or a player. */
public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
