/*
 * Flips JoinCheckerManager.allowNoob, whether listeners may join, each time an operator runs it,
 * and reports the new state in green for allowed or red for denied.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "listener",
        usage = "/jr listener",
        description = "リスナーが参加できるようにします。"
)
public class ListenerCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // Each run inverts the current value, so running it twice restores the starting state.
        JoinCheckerManager.allowNoob = !JoinCheckerManager.allowNoob;
        sender.sendMessage(ChatColor.YELLOW + "> " + "リスナーを" + (JoinCheckerManager.allowNoob ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.YELLOW + "しました。");
    }
}
