/*
 * Closes the server and kicks online players who are neither ops nor keys in
 * JoinCheckerManager.throughList. It then saves the manager config, clears joinedThisGame,
 * replaces joined with an empty list and rebuilds previouslyJoined from the config's "joined"
 * strings.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import util.CollectionList;
import util.ICollectionList;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "close",
        usage = "/jr close",
        description = "サーバーを閉鎖します。"
)
public class CloseCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        JoinCheckerManager.isServerOpen = false;
        // Ops and any UUID present in throughList stay online; everyone else is kicked with a red
        // message.
        Utils.getOnlinePlayers().filter(p -> !p.isOp())
                .filter(p -> !JoinCheckerManager.throughList.containsKey(p.getUniqueId()))
                .forEach(player -> player.kickPlayer(ChatColor.RED + "サーバーが閉鎖されました。"));
        // The config is saved before "joined" is read back below, so the rebuilt list comes from
        // the saved config.
        JoinChecker.getManager().saveConfig();
        JoinChecker.joinedThisGame.clear();
        JoinCheckerManager.joined = new CollectionList<>();
        // Each string goes through UUID.fromString, which throws IllegalArgumentException on a
        // malformed entry.
        JoinCheckerManager.previouslyJoined = ICollectionList.asList(JoinChecker.getManager().getConfig().getStringList("joined")).map(UUID::fromString);
        Command.broadcastCommandMessage(sender, ChatColor.YELLOW + "> サーバーを" + ChatColor.RED + "閉鎖" + ChatColor.YELLOW + "しました。");
        sender.sendMessage(ChatColor.GRAY + "> Closed the server.");
    }
}
