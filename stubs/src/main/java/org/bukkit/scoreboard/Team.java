// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Team {
    String getPrefix();

    void setPrefix(String prefix);

    /**
     * A copy of the entries (player names).
     */
    Set<String> getEntries();

    void addEntry(String entry);

    boolean removeEntry(String entry);
}
