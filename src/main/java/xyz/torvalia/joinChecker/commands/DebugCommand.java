/*
 * Op subcommand that flips JoinCheckerManager.debug and tells the sender the new state, green for
 * on and red for off.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "debug",
        usage = "/jr debug",
        description = "デバッグログを切り替えます。"
)
public class DebugCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // A toggle, so two calls in a row restore the previous state.
        JoinCheckerManager.debug = !JoinCheckerManager.debug;
        sender.sendMessage(ChatColor.YELLOW + "> デバッグログを" + (JoinCheckerManager.debug ? ChatColor.GREEN + "オン" : ChatColor.RED + "オフ") + ChatColor.YELLOW + "にしました。");
    }
}
