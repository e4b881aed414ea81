/*
 * Opens the server by setting JoinCheckerManager.isServerOpen and saving the config. It then
 * announces the change through Command.broadcastCommandMessage and sends a short reply to the
 * sender.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "open",
        usage = "/jr open",
        description = "サーバーを開放します。"
)
public class OpenCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // The open state is not among the saved keys, so a restart starts closed.
        JoinCheckerManager.isServerOpen = true;
        JoinChecker.getManager().saveConfig();
        // Command.broadcastCommandMessage attributes the notice to the sender, and the line after
        // it replies to the sender directly in English.
        Command.broadcastCommandMessage(sender, ChatColor.YELLOW + "> " + "サーバーを" + ChatColor.GREEN + "解放" + ChatColor.YELLOW + "しました。");
        sender.sendMessage(ChatColor.GRAY + "> Opened the server.");
    }
}
