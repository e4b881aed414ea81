/*
 * Restricts a subcommand to players. Other senders, such as the console, get a red message, and a
 * player reaches the Player overload with the same args.
 */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class PlayerSubCommandExecutor implements SubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }
        onCommand((Player) sender, args);
    }

    public abstract void onCommand(Player player, String[] args);
}
