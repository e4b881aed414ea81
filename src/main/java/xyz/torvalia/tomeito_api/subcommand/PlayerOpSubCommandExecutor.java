/*
 * Checks operator status before the parent's player check, so a non-op sender who is not a player
 * sees the permission message.
 */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * A player command for ops only.
 */
public abstract class PlayerOpSubCommandExecutor extends PlayerSubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        super.onCommand(sender, args);
    }
}
