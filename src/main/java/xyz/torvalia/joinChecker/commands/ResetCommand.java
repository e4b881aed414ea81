/*
 * Clears the joined and previouslyJoined lists in JoinCheckerManager by replacing each with a new
 * empty list, then saves the config so the reset persists.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import util.CollectionList;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "reset", usage = "/jr reset", description = "連戦リストをリセットします。")
public class ResetCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // Both lists are replaced before saveConfig runs, so the save writes the two empty lists
        // together.
        JoinCheckerManager.joined = new CollectionList<>();
        JoinCheckerManager.previouslyJoined = new CollectionList<>();
        JoinChecker.getManager().saveConfig();
        sender.sendMessage(ChatColor.GREEN + "> 連戦リストをリセットしました。");
    }
}
