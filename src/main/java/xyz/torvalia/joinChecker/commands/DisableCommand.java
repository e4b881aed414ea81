/*
 * Op subcommand that disables this plugin through the Bukkit plugin manager.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "disable",
        usage = "/jr disable",
        description = "プラグインを無効化します。"
)
public class DisableCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // Disabling the instance that runs this command stops the whole plugin, including its
        // other commands.
        Bukkit.getPluginManager().disablePlugin(JoinChecker.getInstance());
    }
}
