// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.command;

public interface CommandExecutor {
    /**
     * False sends the sender the command's usage.
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
