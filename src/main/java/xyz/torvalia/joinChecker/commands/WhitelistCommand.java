/*
 * Toggles the shared JoinCheckerManager.whitelist flag for operators and tells the sender the new
 * state.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "whitelist",
        usage = "/jr whitelist",
        description = "ホワイトリストを切り替えます。"
)
public class WhitelistCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // Each call flips the flag, so two calls in a row restore the previous state; the message
        // reads the flag after the flip.
        JoinCheckerManager.whitelist = !JoinCheckerManager.whitelist;
        sender.sendMessage(ChatColor.YELLOW + "> ホワイトリストを" + (JoinCheckerManager.whitelist ? ChatColor.GREEN + "オン" : ChatColor.RED + "オフ") + ChatColor.YELLOW + "にしました。");
    }
}
