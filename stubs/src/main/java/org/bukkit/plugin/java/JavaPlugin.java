// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

import standin.StandinServer;

/**
 * Base of a plugin's main class; the server creates it with the no-argument constructor.
 */
public abstract class JavaPlugin implements Plugin {
    private final String name;
    private final File dataFolder;

    public JavaPlugin() {
        // The name comes from the plugin.yml beside the main class, as the server reads it.
        this.name = String.valueOf(StandinServer.readPluginYml(getClass().getClassLoader()).get("name"));
        this.dataFolder = new File("plugins", name);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    protected final ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    /**
     * Copies the class-path resource to the same path in the data folder; an existing file is
     * kept unless replace is true.
     */
    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        try (InputStream in = getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // An existing file is skipped silently here; Bukkit logs a warning for it.
            if (target.exists() && !replace) return;
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Thrown here; Bukkit logs the failure and returns.
            throw new UncheckedIOException("Could not save " + target, e);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
