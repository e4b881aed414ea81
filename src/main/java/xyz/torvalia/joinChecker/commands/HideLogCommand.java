/*
 * Toggles whether one player's failed-login log entries are hidden. It resolves the typed name to
 * a UUID through MojangAPI, then adds that UUID to or removes it from JoinCheckerManager.hideLogs.
 * The lookup, the toggle, the config save and the notice to online operators all run in one
 * asynchronous BukkitRunnable, so the calling thread only checks the sender and the argument
 * count.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "hidelog",
        usage = "/jr hidelog <Player>",
        description = "プレイヤーのログイン失敗ログを非表示にします。"
)
public class HideLogCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> " + "引数が足りません。 (プレイヤー)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                UUID uuid;
                try {
                    // requireNonNull turns a null lookup result into an exception, so an unknown
                    // name and a thrown lookup error both land in the catch below and get the same
                    // not-found reply.
                    uuid = Objects.requireNonNull(MojangAPI.getUniqueId(args[0]));
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりませんでした。");
                    return;
                }
                if (JoinCheckerManager.hideLogs.contains(uuid)) {
                    JoinCheckerManager.hideLogs.remove(uuid);
                } else {
                    JoinCheckerManager.hideLogs.add(uuid);
                }
                JoinChecker.getManager().saveConfig();
                Utils.getOnlineOperators().forEach(player -> {
                    player.playSound(player.getLocation(), Utils.BLOCK_NOTE_PLING, 1F, 1F);
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + sender.getName() + "が" + ChatColor.RED + args[0] + ChatColor.GREEN + "に対してのログイン失敗ログを");
                    // The wording is chosen by reading hideLogs after the toggle: a UUID still
                    // present means the logs are now hidden, and an absent one means they are
                    // shown again.
                    player.sendMessage(ChatColor.GREEN + (JoinCheckerManager.hideLogs.contains(uuid) ? "非表示" : "表示するよう") + "にしました。");
                });
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
