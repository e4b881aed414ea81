/*
 * Flips the shared static flag JoinCheckerManager.oneMoreGame each time an operator runs it, then
 * tells the sender the new state.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "r", usage = "/jr r", description = "連戦の可否を切り替えます。")
public class RCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // Non-op senders return silently, so only operators change the flag.
        if (!sender.isOp()) return;
        // Each run inverts the value, so false becomes true and a second run brings it back to
        // false.
        JoinCheckerManager.oneMoreGame = !JoinCheckerManager.oneMoreGame;
        sender.sendMessage(ChatColor.YELLOW + "> 連戦を"
                + (JoinCheckerManager.oneMoreGame ? ChatColor.GREEN+"オン(許可)" : ChatColor.RED+"オフ(拒否)")
                + ChatColor.YELLOW + "にしました。");
    }
}
