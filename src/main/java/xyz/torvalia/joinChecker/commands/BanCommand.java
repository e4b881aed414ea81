/*
 * Bans a player. The arguments are put in the order player, amount, unit, reason, the name is
 * resolved to a UUID, and a BanInfo with an optional expiry is stored through SqlUtils. The new
 * row's id is then read back and used for the kick message if the target is online, for operator
 * notifications and for a webhook post. Everything runs in one async task, and only the kick is
 * scheduled back on the main thread.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import util.ICollectionList;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "ban",
        usage = "/jr ban <プレイヤー> <理由> [<時間> <m/h/d>]",
        description = "プレイヤーをBANします。"
)
public class BanCommand implements SubCommandExecutor {
    /**
     * Duration units in milliseconds; the amount the user gives is multiplied by one of these.
     */
    public static final long DAY = 86400000;
    public static final long HOUR = 3600000;
    public static final long MINUTE = 60000;
    public void onCommand(@NotNull CommandSender sender, final String[] args) {
        new BukkitRunnable() {
            public void run() {
                // The whole check and ban run off the main thread; if modCheck returns true the
                // command stops here.
                if (Utils.modCheck(sender)) return;
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (/jr ban <プレイヤー> [<時間> <m/h/d>] <理由>)");
                    return;
                }
                String p = args[0];
                ICollectionList<String> list = ICollectionList.asList(args);
                // Handles the joined form, e.g. [Steve, 30m, grief] becomes [Steve, 30, m, grief].
                // The regex is case-sensitive here, so "30M" is not split and stays in the reason.
                if (args[1].matches("\\d+[mhd]")) {
                    list.shift();
                    list.shift();
                    list.add(0, args[1].replaceAll("\\d+([mhd])", "$1"));
                    list.add(0, args[1].replaceAll("(\\d+)[mhd]", "$1"));
                    list.add(0, p);
                } else if (args.length >= 4 && TypeUtil.isInt(args[args.length - 2]) && args[args.length - 1].matches("(?i)[mhd]")) {
                    // The usage's form "/jr ban Steve grief 30 m" goes to the same layout.
                    list.add(1, list.remove(list.size() - 1));
                    // Trace for [Steve, grief, 30, m]: moving "m" gives [Steve, m, grief, 30], and
                    // moving "30" then gives [Steve, 30, m, grief].
                    list.add(1, list.remove(list.size() - 1));
                }
                // arg keeps the full normalised list for lookups and messages, while list is
                // shifted down to the reason words only.
                ICollectionList<String> arg = list.clone();
                UUID uuid;
                try {
                    uuid = MojangAPI.getUniqueId(arg.get(0));
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりませんでした。");
                    return;
                }
                // -1 means no expiry; it stays -1 unless a valid amount and unit follow the name.
                long expiresAt = -1;
                list.shift();

                // At least one reason word must follow the unit. With exactly [Steve, 30, m] this
                // block is skipped, and "30 m" stays in the reason with no expiry.
                if (arg.size() >= 4) {
                    if (TypeUtil.isInt(arg.get(1))) {
                        if (arg.get(2).equalsIgnoreCase("d")) {
                            // Example: "2 d" sets expiresAt to now + 2 × 86400000 = now +
                            // 172800000 ms. An unknown unit leaves the amount and unit in the
                            // reason.
                            expiresAt = System.currentTimeMillis() + (Long.parseLong(arg.get(1)) * DAY);
                            list.shift();
                            list.shift();
                        } else if (arg.get(2).equalsIgnoreCase("h")) {
                            expiresAt = System.currentTimeMillis() + (Long.parseLong(arg.get(1)) * HOUR);
                            list.shift();
                            list.shift();
                        } else if (arg.get(2).equalsIgnoreCase("m")) {
                            expiresAt = System.currentTimeMillis() + (Long.parseLong(arg.get(1)) * MINUTE);
                            list.shift();
                            list.shift();
                        }
                    }
                }

                // The executor is null when the console bans. The reason keeps '&' codes
                // translated into colour codes.
                BanInfo info = new BanInfo(
                        -1,
                        uuid,
                        sender instanceof Player ? ((Player) sender).getUniqueId() : null,
                        ChatColor.translateAlternateColorCodes('&', list.join(" ")),
                        System.currentTimeMillis(),
                        expiresAt,
                        null,
                        false
                );

                // The upsert must complete before getLastBan runs, because the id shown everywhere
                // below is the one read back; requireNonNull throws if nothing is found.
                SqlUtils.upsertBan(info).complete();
                int id = Objects.requireNonNull(SqlUtils.getLastBan(info.uuid).complete()).id;

                // getPlayer returns null when the target is offline, so only online players are
                // kicked, and the kick is moved onto the main thread.
                Player target = Bukkit.getPlayer(uuid);
                if (target != null) {
                    new BukkitRunnable() {
                        public void run() {
                            target.kickPlayer(Utils.buildKickMessage(info, id));
                        }
                    }.runTask(JoinChecker.getInstance());
                }

                // Copied into an effectively final local so the lambdas below can read it.
                long finalExpiresAt = expiresAt;
                Utils.getOnlineOperators().forEach(player -> {
                    player.playSound(player.getLocation(), Utils.BLOCK_NOTE_PLING, 1, 1);
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + sender.getName() + "が" + ChatColor.RED + arg.get(0) + ChatColor.GREEN + "をBANしました。");
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "理由: " + ChatColor.YELLOW + ChatColor.translateAlternateColorCodes('&', list.join(" ")));
                    // The remaining time is computed fresh from the current clock, not from the
                    // value at parse time.
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "期間: " + ChatColor.YELLOW + (finalExpiresAt == -1 ? "無期限" : Utils.timestampToDay(finalExpiresAt - System.currentTimeMillis())));
                });
                // Posts the same ban to the webhook, with the database id added, as a red embed.
                Utils.sendWebhook("`" + sender.getName() + "`が`" + arg.get(0) + "`をBANしました。", Arrays.asList(
                        "ID: `" + id + "`",
                        "理由: `" + info.reason + "`",
                        "期間: `" + (finalExpiresAt == -1 ? "無期限" : Utils.timestampToDay(finalExpiresAt - System.currentTimeMillis())) + "`"
                ), Color.RED, false);
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
