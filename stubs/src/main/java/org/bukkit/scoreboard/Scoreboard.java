// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.scoreboard;

public interface Scoreboard {
    /**
     * Null when no team has the name.
     */
    Team getTeam(String name);

    /**
     * Throws IllegalArgumentException when the name is taken.
     */
    Team registerNewTeam(String name);
}
