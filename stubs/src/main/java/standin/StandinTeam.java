// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.scoreboard.Team;

class StandinTeam implements Team {
    private final Set<String> entries = ConcurrentHashMap.newKeySet();
    private volatile String prefix = "";

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        // A null prefix is stored here, unlike Bukkit, which throws IllegalArgumentException.
        this.prefix = prefix;
    }

    @Override
    public Set<String> getEntries() {
        return Set.copyOf(entries);
    }

    @Override
    public void addEntry(String entry) {
        entries.add(entry);
    }

    @Override
    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }
}
