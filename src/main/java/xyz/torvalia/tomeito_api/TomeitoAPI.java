/*
 * Holds Bukkit plugin helpers behind one singleton. registerCommands scans a package for annotated
 * subcommand classes, creates one instance of each and installs a dispatching executor on a plugin
 * command. run and runAsync schedule tasks for the plugin, and small helpers list online operators
 * and parse UUIDs without dashes. The static plugin field is shared: registerCommands sets it from
 * the given class loader, and getPlugin otherwise fills it on first use from the loader of this
 * class.
 */
package xyz.torvalia.tomeito_api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import util.CollectionList;

import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

public final class TomeitoAPI {
    private static final TomeitoAPI instance = new TomeitoAPI();
    /**
     * It is volatile so that a value written by registerCommands or getPlugin on one thread is
     * seen by scheduler calls on another.
     */
    private static volatile Plugin plugin = null;

    private TomeitoAPI() {
    }

    public static TomeitoAPI getInstance() {
        return instance;
    }

    /**
     * Sets the executor of the plugin command to dispatch args[0] to the @SubCommand class of that
     * name or alias in the package, with the remaining args. The checker runs first and false
     * stops the command; no args or an unknown name lists every subcommand. Calling it again
     * replaces the previous executor.
     */
    public void registerCommands(ClassLoader classLoader, String command, String packageName, CommandExecutor checker) {
        // The plugin is resolved before the scan, so a loader that loaded no plugin fails with
        // IllegalStateException before anything is registered.
        plugin = findPlugin(classLoader);
        List<SubCommand> infos = new ArrayList<>();
        Map<String, SubCommandExecutor> executors = new HashMap<>();
        for (Class<?> clazz : findSubCommands(classLoader, packageName)) {
            SubCommand info = clazz.getAnnotation(SubCommand.class);
            SubCommandExecutor executor;
            try {
                // Each subcommand class needs an accessible no-argument constructor. Any
                // reflective failure aborts the whole registration.
                executor = (SubCommandExecutor) clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create subcommand " + clazz.getName(), e);
            }
            infos.add(info);
            // Names and aliases are lowercased to match args[0].toLowerCase(). Classes are visited
            // in sorted class-name order, so a later class with the same name or alias replaces
            // the earlier executor here, while both entries stay in the usage list.
            executors.put(info.name().toLowerCase(), executor);
            if (!info.alias().isEmpty()) executors.put(info.alias().toLowerCase(), executor);
        }
        // Sorting by name without regard to case makes the usage listing alphabetical, whatever
        // the class names are.
        infos.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        // Bukkit returns null from getPluginCommand for a command no plugin declares, and that
        // would throw a NullPointerException here.
        Bukkit.getPluginCommand(command).setExecutor((sender, cmd, label, args) -> {
            if (!checker.onCommand(sender, cmd, label, args)) return true;
            // For example, "/jr Ban Bob 2h" looks up "ban" and passes {"Bob", "2h"} to that
            // executor.
            SubCommandExecutor executor = args.length == 0 ? null : executors.get(args[0].toLowerCase());
            if (executor == null) {
                sendUsage(sender, infos);
                return true;
            }
            executor.onCommand(sender, Arrays.copyOfRange(args, 1, args.length));
            // Returning true on every path means Bukkit never prints the command's own usage text.
            return true;
        });
    }

    /**
     * Runs the task on the main thread.
     */
    public static void run(Runnable runnable) {
        Bukkit.getScheduler().runTask(getPlugin(), runnable);
    }

    public static void runAsync(Runnable runnable) {
        Bukkit.getScheduler().runTaskAsynchronously(getPlugin(), runnable);
    }

    public static CollectionList<Player> getOnlineOperators() {
        CollectionList<Player> operators = new CollectionList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isOp()) operators.add(player);
        }
        return operators;
    }

    /**
     * Parses a 32-digit UUID without dashes, as the Mojang API returns it.
     */
    public static UUID uuidFromStringWithoutDashes(String s) {
        // For example, "0123456789abcdef0123456789abcdef" becomes
        // "01234567-89ab-cdef-0123-456789abcdef". A string shorter than 20 characters throws
        // StringIndexOutOfBoundsException.
        return UUID.fromString(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20) + "-" + s.substring(20));
    }

    // The plugin from registerCommands, else the one whose classes include this class.
    private static Plugin getPlugin() {
        if (plugin == null) plugin = findPlugin(TomeitoAPI.class.getClassLoader());
        return plugin;
    }

    private static Plugin findPlugin(ClassLoader classLoader) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            // Compares by identity, so it returns the first plugin, in plugin-manager order, whose
            // main class this exact loader defined.
            if (p.getClass().getClassLoader() == classLoader) return p;
        }
        throw new IllegalStateException("No plugin was loaded by " + classLoader);
    }

    private static void sendUsage(CommandSender sender, List<SubCommand> infos) {
        sender.sendMessage(ChatColor.AQUA + "------------------------------");
        for (SubCommand info : infos) {
            sender.sendMessage(ChatColor.GREEN + info.usage() + ChatColor.GRAY + " - " + ChatColor.LIGHT_PURPLE + info.description());
        }
        sender.sendMessage(ChatColor.AQUA + "------------------------------");
    }

    /**
     * The @SubCommand classes directly in the package, read from every folder or jar the class
     * loader has it in.
     */
    private static List<Class<?>> findSubCommands(ClassLoader classLoader, String packageName) {
        String path = packageName.replace('.', '/');
        // The TreeSet drops duplicates when the package appears in several folders or jars, and it
        // yields the names in sorted order.
        Set<String> classNames = new TreeSet<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false); // a private copy, so closing it leaves the class loader's open
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            String name = entry.getName();
                            // Only entries directly inside the package folder are kept. For path
                            // "a/b", "a/b/C.class" becomes "a.b.C" once the six characters of
                            // ".class" are cut, while "a/b/sub/D.class" is skipped.
                            if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                                classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    // Lists only the files directly in the folder. listFiles returns null when the
                    // path is not a readable directory, and that URL is skipped.
                    File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".class"));
                    if (files == null) continue;
                    for (File file : files) {
                        classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String className : classNames) {
            try {
                // Classes are loaded without initialization, so the scan does not run the static
                // initializers of other classes in the package.
                Class<?> clazz = Class.forName(className, false, classLoader);
                // A class must both carry @SubCommand and implement SubCommandExecutor; a class
                // with only one of the two is ignored.
                if (clazz.isAnnotationPresent(SubCommand.class) && SubCommandExecutor.class.isAssignableFrom(clazz)) classes.add(clazz);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }
}
