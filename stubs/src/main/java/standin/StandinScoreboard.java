// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * The main scoreboard; teams are kept in memory only.
 */
class StandinScoreboard implements Scoreboard {
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    @Override
    public Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public Team registerNewTeam(String name) {
        Team team = new StandinTeam();
        if (teams.putIfAbsent(name, team) != null) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        return team;
    }
}
