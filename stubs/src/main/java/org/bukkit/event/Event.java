// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
