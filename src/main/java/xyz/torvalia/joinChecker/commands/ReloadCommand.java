/*
 * Reloads settings and cache by running JoinChecker's manager init() again, but only when the
 * first argument confirms it. With "confirm", init() runs on the calling thread. With "async", it
 * runs in a Promise started inside an async Bukkit task, and the completion message is chained
 * after it.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import util.promise.Promise;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "reload", usage = "/jr reload [async/confirm]", description = "設定を再読み込みします。")
public class ReloadCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // With no argument or any other word, only the confirmation prompt is printed. Matching
        // ignores case, so "CONFIRM" or "Async" also go ahead.
        if (args.length == 0 || !(args[0].equalsIgnoreCase("confirm") || args[0].equalsIgnoreCase("async"))) {
            Command.broadcastCommandMessage(sender, ChatColor.RED + "Are you sure want to reload JoinChecker settings and cache?");
            Command.broadcastCommandMessage(sender, ChatColor.RED + "To confirm, run /jr reload confirm.");
            return;
        }
        if (args[0].equalsIgnoreCase("async")) {
            Command.broadcastCommandMessage(sender, ChatColor.RED + "This command is marked as beta and may cause bugs.");
            Command.broadcastCommandMessage(sender, ChatColor.RED + "If any issues occur, please use /stop or /reload to restart your entire server.");
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The then() step runs only after the async step returns, so "Reload
                    // complete." is broadcast after init() has finished.
                    Promise.async(o -> {
                        JoinChecker.getManager().init();
                        return null;
                    }).then(o -> {
                        Command.broadcastCommandMessage(sender, ChatColor.GREEN + "Reload complete.");
                        return null;
                    }).queue();
                }
            }.runTaskAsynchronously(JoinChecker.getInstance());
        } else {
            Command.broadcastCommandMessage(sender, ChatColor.RED + "This command is marked as beta and may cause bugs.");
            Command.broadcastCommandMessage(sender, ChatColor.RED + "If any issues occur, please use /stop or /reload to restart your entire server.");
            // In the confirm path, init() runs on the thread that dispatched the command, so the
            // caller waits for it before the completion message is sent.
            JoinChecker.getManager().init();
            Command.broadcastCommandMessage(sender, ChatColor.GREEN + "Reload complete.");
        }
    }
}
