/*
 * Runs a timed lottery for ops. Each call resets the shared lists, keeping the previous winners in
 * previousEntries, then schedules two plugin tasks. A countdown every 20 ticks messages the
 * caller, and an end task after time seconds clears on, shuffles a copy of pendingEntries and
 * moves the first players UUIDs into entries. All state is static, so one draw is shared by every
 * instance and a new call replaces the running one.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import util.CollectionList;
import util.CollectionSet;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.tomeito_api.sounds.Sound;
import xyz.torvalia.tomeito_api.subcommand.PlayerSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "chusen",
        description = "指定した人数の中で抽選を行います。",
        usage = "/jr chusen <人数>"
)
public class ChusenCommand extends PlayerSubCommandExecutor {
    /**
     * True from the moment the tasks are scheduled until the end task runs, which resets it before
     * picking winners.
     */
    public static boolean on = false;
    /**
     * Candidates gathered for the running draw; a copy of it is shuffled when the draw ends.
     */
    public static CollectionSet<UUID> pendingEntries = new CollectionSet<>();
    /**
     * Winners of the latest finished draw in shuffled order, emptied whenever a new draw starts.
     */
    public static CollectionList<UUID> entries = new CollectionList<>();
    /**
     * Winners of the draw before the latest one, refilled from entries at the start of each call.
     */
    public static CollectionSet<UUID> previousEntries = new CollectionSet<>();
    // The running draw's countdown and end task, cancelled when a new draw starts.
    private static BukkitTask countdown = null;
    private static BukkitTask end = null;

    public void onCommand(Player player, String[] args) {
        if (!player.isOp()) {
            player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        if (args.length == 0) {
            player.sendMessage(ChatColor.YELLOW + "/jr chusen <人数> [時間]");
            player.sendMessage(ChatColor.GOLD + "指定した人数の中で抽選を行います。");
            player.sendMessage(ChatColor.GOLD + "[時間もしくは1]分後に抽選が終了し、自動的にサーバーに参加できるようになります。");
            return;
        }
        // args[0] must parse as an int; it is parsed before the lists are reset, so a
        // NumberFormatException leaves them as they were.
        int players = Integer.parseInt(args[0]);
        // Optional second argument is the draw length in seconds, 60 when absent; it is also
        // parsed before any state changes.
        int time = args.length == 2 ? Integer.parseInt(args[1]) : 60;
        previousEntries.clear();
        // Copies the previous round's winners into previousEntries before entries is cleared below;
        // swapping these steps would leave previousEntries empty.
        entries.forEach(previousEntries::add);
        pendingEntries.clear();
        entries.clear();
        player.sendMessage(ChatColor.RED + "" + players + ChatColor.GOLD + "人で抽選を開始しました。");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_PLING, 10000, 1);
        // A mutable holder is needed because the anonymous runnable can only capture effectively
        // final locals.
        AtomicInteger remaining = new AtomicInteger(time);
        if (countdown != null) countdown.cancel();
        if (end != null) end.cancel();
        countdown = new BukkitRunnable() {
            @Override
            public void run() {
                // Trace with time 60: messages go out at 60 and 30 here, at 10 on the next line
                // and at 5 down to 0 below. The run at 0 cancels without decrementing, on tick
                // 1200, the tick the end task is due.
                if (remaining.get() % 30 == 0 && remaining.get() > 0) player.sendMessage(ChatColor.YELLOW + "抽選終了まで残り" + ChatColor.RED + remaining.get() + ChatColor.YELLOW + "秒");
                if (remaining.get() == 10) player.sendMessage(ChatColor.YELLOW + "抽選終了まで残り" + "10秒");
                if (remaining.get() <= 5) player.sendMessage(ChatColor.YELLOW + "抽選終了まで残り" + ChatColor.RED + remaining.get() + ChatColor.YELLOW + "秒");
                if (remaining.get() <= 0) {
                    this.cancel();
                    return;
                }
                remaining.decrementAndGet();
            }
        }.runTaskTimer(JoinChecker.getInstance(), 0, 20L);
        on = true;
        // Delay is 20 ticks per second of time, so 60 gives 1200 ticks.
        end = new BukkitRunnable() {
            @Override
            public void run() {
                on = false;
                new CollectionList<>(pendingEntries).shuffle().foreach((p, index) -> {
                    // Keeps the first players entries of the shuffled copy: 5 pending with players
                    // 3 gives three winners, fewer pending than players makes all win, and players
                    // 0 or less picks none.
                    if (index < players) entries.add(p);
                });
                player.sendMessage(ChatColor.GOLD + "抽選を終了しました。");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_PLING, 10000, 1);
            }
        }.runTaskLater(JoinChecker.getInstance(), 20L * time);
    }
}
