/*
 * Sets JoinCheckerManager.normalPlayersLimit, the cap on non-operator listeners, from the first
 * argument. This happens only when the sender is an operator and Utils.isInteger accepts the
 * argument; other input gets an error and changes nothing.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "listenersLimit",
        usage = "/jr listenersLimit <人数>",
        description = "リスナーが参加できる人数を制限します。"
)
public class ListenersLimitCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
        } else {
            if (Utils.isInteger(args[0])) {
                // InfoCommand treats -1 as the disabled marker, so entering -1 here shows the
                // listener cap as disabled. Any other number is shown against the non-operator
                // online count.
                JoinCheckerManager.normalPlayersLimit = Integer.parseInt(args[0]);
                sender.sendMessage(ChatColor.GREEN + "> リスナーの参加上限を" + args[0] + "人に設定しました。");
            } else {
                sender.sendMessage(ChatColor.RED + "> 数字を指定してください。");
            }
        }
    }
}
