/*
 * Manages the moderator store, JoinCheckerManager.moderators, which maps UUID to player name. The
 * add and remove branches resolve the name asynchronously through MojangAPI, and list prints all
 * stored names. Each branch builds a chain of then steps and starts it with queue(), so the reply
 * is sent only after the earlier steps finish while onCommand returns at once. Missing or unknown
 * subcommands fall through to sendUsage.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import util.ICollection;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.PlayerOpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "mod",
        usage = "/jr mod [add/remove/list]",
        description = "モデレーターの管理をします。"
)
public class ModeratorsCommand extends PlayerOpSubCommandExecutor {
    @Override
    public void onCommand(@NotNull Player player, String[] args) {
        if (args.length == 0) {
            sendUsage(player); return;
        }
        if (args[0].equalsIgnoreCase("add")) {
            if (args.length == 1) {
                sendUsage(player); return;
            }
            // The resolved UUID is the key and the name as typed is the stored value. complete()
            // is called inside this step, so the chat confirmation in the next step follows the
            // store call.
            MojangAPI.getUniqueIdAsync(args[1]).then(uuid -> {
                JoinCheckerManager.moderators.add(uuid, args[1]).complete();
                return null;
            }).then((n) -> {
                player.sendMessage(ChatColor.GREEN + "モデレーターに" + ChatColor.LIGHT_PURPLE + args[1] + ChatColor.GREEN + "を追加しました。");
                return null;
            }).queue();
            return;
        } else if (args[0].equalsIgnoreCase("remove")) {
            if (args.length == 1) {
                sendUsage(player); return;
            }
            MojangAPI.getUniqueIdAsync(args[1]).then(uuid -> {
                // Removal is keyed only by the resolved UUID, so the stored name does not need to
                // match the typed spelling.
                JoinCheckerManager.moderators.remove(uuid).complete();
                return null;
            }).then((n) -> {
                player.sendMessage(ChatColor.GREEN + "モデレーターから" + ChatColor.LIGHT_PURPLE + args[1] + ChatColor.GREEN + "を削除しました。");
                return null;
            }).queue();
            return;
        } else if (args[0].equalsIgnoreCase("list")) {
            // toMap yields the whole store and valuesList keeps only the names, which are then
            // joined with a yellow comma between green names.
            JoinCheckerManager.moderators.toMap().then(ICollection::valuesList).then(names -> {
                player.sendMessage(ChatColor.GREEN + "モデレーター: " + names.join(ChatColor.YELLOW + ", " + ChatColor.GREEN));
                return null;
            }).queue();
            return;
        }
        sendUsage(player);
    }

    public void sendUsage(Player player) {
        player.sendMessage(ChatColor.AQUA + "------------------------------");
        player.sendMessage(ChatColor.GREEN + "/jr mod add <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーターを追加します。");
        player.sendMessage(ChatColor.GREEN + "/jr mod remove <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーターを削除します。");
        player.sendMessage(ChatColor.GREEN + "/jr mod list <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーター一覧を表示します。");
        player.sendMessage(ChatColor.AQUA + "------------------------------");
    }
}
