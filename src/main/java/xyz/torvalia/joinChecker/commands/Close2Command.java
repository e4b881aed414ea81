/*
 * Closes the server without kicking anyone. It sets JoinCheckerManager.isServerOpen to false,
 * records everyone online in JoinChecker.joinedThisGame, broadcasts the closure through
 * Command.broadcastCommandMessage and sends an English line to the sender.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "close2",
        usage = "/jr close2",
        description = "プレイヤーをキックせずにサーバーを閉鎖します。"
)
public class Close2Command extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // Only the flag changes; unlike CloseCommand, no config is saved and no join lists are
        // reset.
        JoinCheckerManager.isServerOpen = false;
        // No one is kicked. Instead, the UUID of every online player is added to
        // JoinChecker.joinedThisGame.
        Utils.getOnlinePlayers().map(OfflinePlayer::getUniqueId).forEach(JoinChecker.joinedThisGame::add);
        // Goes out through the server's command-message broadcast, and the plain English line
        // below goes to the sender only.
        Command.broadcastCommandMessage(sender, ChatColor.YELLOW + "> サーバーを" + ChatColor.RED + "閉鎖" + ChatColor.YELLOW + "しました。");
        sender.sendMessage(ChatColor.GRAY + "> Closed the server.");
    }
}
