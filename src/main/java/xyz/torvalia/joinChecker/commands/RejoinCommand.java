/*
 * Operator-only switch for the shared JoinCheckerManager.allowRejoin flag, which echoes the new
 * state to the sender in green for on and red for off.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

/**
 * Toggles whether players may rejoin, stored in the global flag allowRejoin.
 */
@SubCommand(name = "c", usage = "/jr c", description = "再参加の可否")
public class RejoinCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // Non-op senders are ignored without any message.
        if (!sender.isOp()) return;
        // Each run inverts the current value, so two runs in a row leave it unchanged.
        JoinCheckerManager.allowRejoin = !JoinCheckerManager.allowRejoin;
        sender.sendMessage(ChatColor.YELLOW + "> 再参加を" + (JoinCheckerManager.allowRejoin ? ChatColor.GREEN + "オン" : ChatColor.RED + "オフ") + ChatColor.YELLOW + "にしました。");
    }
}
