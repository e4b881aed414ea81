// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    /**
     * The name plugin.yml gives.
     */
    String getName();

    Server getServer();

    void onLoad();

    void onEnable();

    void onDisable();
}
