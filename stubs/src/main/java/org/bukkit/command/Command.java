// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getUsage() {
        return usage;
    }

    /**
     * Sends the message to the source, to every other online op, and to the console.
     */
    public static void broadcastCommandMessage(CommandSender source, String message) {
        source.sendMessage(message);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Others get it bare. Bukkit sends "[name: message]".
            if (player.isOp() && player != source) player.sendMessage(message);
        }
        if (!(source instanceof ConsoleCommandSender)) Bukkit.getConsoleSender().sendMessage(message);
    }
}
