// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
