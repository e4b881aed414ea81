/*
 * Op subcommand that sets JoinCheckerManager.maximumPlayers from the first argument. It reports a
 * missing argument or a non-integer value in red and confirms success in green.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "count",
        usage = "/jr count <人数>",
        description = "プレイヤーが参加できる人数を制限します。"
)
public class CountCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
            return;
        }
        // Utils.isInteger is checked first, so parseInt below only gets text that already passed
        // that check.
        if (Utils.isInteger(args[0])) {
            // The value is stored as given, with no range check.
            JoinCheckerManager.maximumPlayers = Integer.parseInt(args[0]);
            sender.sendMessage(ChatColor.GREEN + "> 全体の参加上限を" + args[0] + "に設定しました。");
        } else {
            sender.sendMessage(ChatColor.RED + "> 数字を指定してください。");
        }
    }
}
