// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
