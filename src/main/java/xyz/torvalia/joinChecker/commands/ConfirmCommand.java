/*
 * Runs the action waiting for the sender in JoinCheckerManager.pendingAction, keyed by player UUID
 * or by CONSOLE_UUID for non-player senders. With no entry it only reports that nothing is
 * pending.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

@SubCommand(
        name = "confirm",
        description = "保留されている操作を実行します。",
        usage = "/jr confirm"
)
public class ConfirmCommand implements SubCommandExecutor {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // Any sender that is not a Player, such as the console, shares the single CONSOLE_UUID
        // slot.
        Runnable runnable = JoinCheckerManager.pendingAction.get(sender instanceof Player ? ((Player) sender).getUniqueId() : JoinCheckerManager.CONSOLE_UUID);
        if (runnable == null) {
            sender.sendMessage(ChatColor.GREEN + "> 保留中の操作はありません。");
            return;
        }
        try {
            TomeitoAPI.runAsync(runnable);
        } finally {
            // Removal sits in finally, so the entry is gone even when runAsync throws, and a
            // second confirm finds nothing to run.
            JoinCheckerManager.pendingAction.remove(sender instanceof Player ? ((Player) sender).getUniqueId() : JoinCheckerManager.CONSOLE_UUID);
        }
    }
}
