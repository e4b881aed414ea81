/*
 * Toggles, per moderator, whether BAN information is shown to them. The choice is stored in
 * JoinCheckerManager.showBanLogs under their UUID and the config is saved. It runs on a new Thread
 * and stops early when Utils.modCheck returns true for the player.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.PlayerSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SuppressWarnings({"NullableProblems"})
@SubCommand(
        name = "log",
        usage = "/jr log",
        description = "BANログの表示を切り替えます。",
        alias = "banlog"
)
public class LogCommand extends PlayerSubCommandExecutor {
    @Override
    public void onCommand(@NotNull Player player, String[] args) {
        new Thread(() -> {
            if (Utils.modCheck(player)) return;
            // A player with no entry counts as true, so the first run stores false and the next
            // run stores true again; the reply below reads the value just stored.
            JoinCheckerManager.showBanLogs.add(player.getUniqueId(), !JoinCheckerManager.showBanLogs.getOrDefault(player.getUniqueId(), true));
            JoinChecker.getManager().saveConfig();
            player.sendMessage(ChatColor.YELLOW + "> BAN情報を" + (JoinCheckerManager.showBanLogs.get(player.getUniqueId()) ? ChatColor.GREEN + "表示するように" : ChatColor.RED + "非表示に") + ChatColor.YELLOW + "しました。");
        }).start();
    }
}
