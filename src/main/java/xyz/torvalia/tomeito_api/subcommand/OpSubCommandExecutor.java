/*
 * Lets only operators run the subcommand. Other senders get a red permission message, and
 * onOpCommand is not called for them.
 */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public abstract class OpSubCommandExecutor implements SubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        onOpCommand(sender, args);
    }

    public abstract void onOpCommand(CommandSender sender, String[] args);
}
