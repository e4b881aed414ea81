package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.command.CommandSender;

/**
 * Implementations need a no-argument constructor; registerCommands creates one instance of each.
 */
public interface SubCommandExecutor {
    /**
     * @param args the arguments after the subcommand name
     */
    void onCommand(CommandSender sender, String[] args);
}
