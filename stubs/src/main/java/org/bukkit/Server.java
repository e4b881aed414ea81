// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    String getVersion();

    /**
     * A snapshot of the players online now.
     */
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /**
     * The online player with this name, ignoring case, or null.
     */
    Player getPlayerExact(String name);

    /**
     * The online player, else the known player; a never-seen UUID gives one with a null name.
     */
    OfflinePlayer getOfflinePlayer(UUID id);

    Set<OfflinePlayer> getOperators();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    ScoreboardManager getScoreboardManager();

    ConsoleCommandSender getConsoleSender();

    Messenger getMessenger();

    /**
     * Runs the command line (without the slash) as the sender; false when no such command exists.
     */
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
