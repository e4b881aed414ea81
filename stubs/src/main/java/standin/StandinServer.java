// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: loads the plugin named by plugin.yml on the class path, ticks the "main" thread and
 * takes console lines (from stdin in main, or line() in-process). Everything it prints is kept
 * for output() and await().
 */
public class StandinServer implements Server {
    private static final int MAX_PLAYERS = 20;

    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinMessenger messenger = new StandinMessenger();
    private final StandinScoreboard scoreboard = new StandinScoreboard();
    private final StandinConsole console = new StandinConsole(this);
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<UUID, StandinPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final AtomicInteger asyncEventThreads = new AtomicInteger();
    private Plugin plugin;

    public StandinServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        Thread.currentThread().setName("Console reader");
        StandinServer server = new StandinServer(out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.scheduler.isRunning() && (line = in.readLine()) != null) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                server.print("error: " + e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Installs this as Bukkit's server, starts the "main" thread, and there loads the plugin:
     * its main class, the commands plugin.yml declares, onLoad, onEnable.
     */
    public void start() {
        Bukkit.setServer(this);
        ClassLoader loader = StandinServer.class.getClassLoader();
        Map<String, Object> yml = readPluginYml(loader);
        scheduler.start();
        scheduler.runOnMain(() -> {
            try {
                plugin = (Plugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load " + yml.get("main"), e);
            }
            registerCommands(yml);
            pluginManager.addPlugin(plugin);
            plugin.onLoad();
            pluginManager.enablePlugin(plugin);
        });
    }

    /**
     * Disables the plugin (onDisable) and ends the "main" thread.
     */
    public void stop() {
        if (!scheduler.isRunning()) return;
        scheduler.runOnMain(() -> pluginManager.disablePlugin(plugin));
        scheduler.shutdown();
    }

    /**
     * Handles one console line, as stdin would, and returns when it is handled.
     */
    public void line(String consoleLine) {
        if (consoleLine.isBlank()) return;
        String[] parts = consoleLine.stripLeading().split(" ", 3);
        switch (parts[0].strip()) {
            case "join" -> join(arg(parts, 1, "join <name> <uuid>"), UUID.fromString(arg(parts, 2, "join <name> <uuid>")));
            case "as" -> as(arg(parts, 1, "as <name> <text>"), parts.length > 2 ? parts[2] : "");
            case "quit" -> quit(arg(parts, 1, "quit <name>"));
            case "op" -> op(arg(parts, 1, "op <name>"), true);
            case "deop" -> op(arg(parts, 1, "deop <name>"), false);
            case "ping" -> ping();
            // The completions of "/jr <args>"; a trailing space gives a last empty argument.
            case "tab" -> tab(arg(parts, 1, "tab <name> <args...>"), parts.length > 2 ? parts[2].split(" ", -1) : new String[0]);
            case "tick" -> {
                int ticks = Integer.parseInt(arg(parts, 1, "tick <n>"));
                scheduler.runOnMain(() -> {
                    for (int i = 0; i < ticks; i++) scheduler.tick();
                });
            }
            case "stop" -> stop();
            default -> scheduler.runOnMain(() -> dispatchCommand(console, consoleLine.strip()));
        }
    }

    /**
     * A copy of every line printed so far.
     */
    public List<String> output() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void clearOutput() {
        synchronized (lines) {
            lines.clear();
        }
    }

    /**
     * The first printed line containing the text, waiting for it up to the timeout.
     */
    public String await(String substring, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lines) {
            while (true) {
                for (String line : lines) {
                    if (line.contains(substring)) return line;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) throw new IllegalStateException("No line containing '" + substring + "' within " + timeoutMillis + " ms");
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static Map<String, Object> readPluginYml(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            return new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void print(String line) {
        synchronized (lines) {
            lines.add(line);
            out.println(line);
            lines.notifyAll();
        }
    }

    StandinScheduler scheduler() {
        return scheduler;
    }

    String knownName(UUID id) {
        return names.get(id);
    }

    boolean isOp(UUID id) {
        return ops.contains(id);
    }

    /**
     * From any thread: off the main thread the kick is handed to it.
     */
    void kick(StandinPlayer player, String message) {
        if (scheduler.isMainThread()) kickNow(player, message);
        else scheduler.post(() -> kickNow(player, message));
    }

    @SuppressWarnings("unchecked")
    private void registerCommands(Map<String, Object> yml) {
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
        if (declared == null) return;
        declared.forEach((name, values) -> {
            Map<String, Object> v = values == null ? Map.of() : values;
            Object rawAliases = v.get("aliases");
            List<String> aliases = rawAliases == null ? List.of() : rawAliases instanceof List ? (List<String>) rawAliases : List.of(rawAliases.toString());
            PluginCommand command = new PluginCommand(String.valueOf(v.getOrDefault("usage", "")), plugin);
            // Commands are stored only under their lowercase names and aliases; Bukkit also
            // registers a label prefixed with the plugin name, which this stub does not.
            commands.put(name.toLowerCase(), command);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), command);
        });
    }

    private static String arg(String[] parts, int index, String usage) {
        if (parts.length <= index || parts[index].isBlank()) throw new IllegalArgumentException("usage: " + usage);
        return parts[index].strip();
    }

    /**
     * AsyncPlayerPreLoginEvent off the main thread; when allowed, the player goes online on the
     * main thread and PlayerJoinEvent fires.
     */
    private void join(String name, UUID id) {
        names.put(id, name);
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(id);
        runOffMain("User Authenticator #", () -> pluginManager.callEvent(event));
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name + " refused: " + event.getKickMessage());
            return;
        }
        scheduler.runOnMain(() -> {
            StandinPlayer old = getPlayer(id);
            if (old != null) kickNow(old, "You logged in from another location");
            StandinPlayer player = new StandinPlayer(this, name, id);
            synchronized (online) {
                online.put(id, player);
            }
            // No PlayerLoginEvent fires before this one, unlike Bukkit, which fires it on the main
            // thread between pre-login and join.
            pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined"));
            print(name + " joined");
        });
    }

    /**
     * "/..." goes through PlayerCommandPreprocessEvent and then runs; anything else is chat.
     */
    private void as(String name, String text) {
        StandinPlayer player = onlinePlayer(name);
        if (player == null) return;
        if (text.startsWith("/")) {
            scheduler.runOnMain(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) dispatchCommand(player, event.getMessage().substring(1));
            });
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(getOnlinePlayers()));
        runOffMain("Async Chat Thread - #", () -> pluginManager.callEvent(event));
        // The recipients set is ignored. The line is printed once, whatever the handlers leave in
        // it, whereas Bukkit sends the formatted message to each recipient.
        if (!event.isCancelled()) print("<" + player.getName() + "> " + event.getMessage());
    }

    private void quit(String name) {
        scheduler.runOnMain(() -> {
            StandinPlayer player = onlinePlayer(name);
            if (player == null) return;
            print(player.getName() + " left");
            goOffline(player);
        });
    }

    private void op(String name, boolean op) {
        UUID id = names.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(name)).map(Map.Entry::getKey).findFirst().orElse(null);
        if (id == null) {
            print(name + " has never joined");
            return;
        }
        if (op) ops.add(id);
        else ops.remove(id);
        print(names.get(id) + (op ? " is now op" : " is no longer op"));
    }

    private void ping() {
        scheduler.runOnMain(() -> {
            ServerListPingEvent event = new ServerListPingEvent(MAX_PLAYERS);
            pluginManager.callEvent(event);
            print("max players: " + event.getMaxPlayers());
        });
    }

    private void tab(String name, String[] args) {
        scheduler.runOnMain(() -> {
            StandinPlayer player = onlinePlayer(name);
            if (player == null) return;
            // Only the jr command is ever completed here, whatever the player would type; the real
            // server completes the command named on the line.
            PluginCommand command = commands.get("jr");
            List<String> completions = command == null ? List.of() : command.tabComplete(player, "jr", args);
            print("[tab] " + String.join(", ", completions));
        });
    }

    private StandinPlayer onlinePlayer(String name) {
        StandinPlayer player = (StandinPlayer) getPlayerExact(name);
        if (player == null) print(name + " is not online");
        return player;
    }

    private void kickNow(StandinPlayer player, String message) {
        if (getPlayer(player.getUniqueId()) != player) return;
        // No PlayerKickEvent fires, so handlers cannot cancel a kick or change its message, unlike
        // Bukkit, which fires that event before the quit event.
        print(player.getName() + " kicked: " + message);
        goOffline(player);
    }

    /**
     * PlayerQuitEvent fires while the player is still listed; then the player is offline.
     */
    private void goOffline(StandinPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        synchronized (online) {
            online.remove(player.getUniqueId(), player);
        }
        player.setOffline();
    }

    private void runOffMain(String threadName, Runnable task) {
        Thread thread = new Thread(task, threadName + asyncEventThreads.incrementAndGet());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getVersion() {
        return "Stand-in server (MC: 1.8.8)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // This returns a snapshot copy; CraftBukkit returns a live unmodifiable view of the
            // online list.
            return List.copyOf(online.values());
        }
    }

    @Override
    public StandinPlayer getPlayer(UUID id) {
        synchronized (online) {
            return online.get(id);
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new StandinOfflinePlayer(this, id);
    }

    @Override
    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> operators = new HashSet<>();
        for (UUID id : ops) operators.add(getOfflinePlayer(id));
        return operators;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return () -> scoreboard;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Runs on the calling thread. An unknown command (or one of a disabled plugin) tells the
     * sender so; an exception from the command is printed and the sender told.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = commands.get(label);
        // A disabled plugin's command gets the unknown-command reply here; in Bukkit,
        // PluginCommand.execute throws CommandException for a disabled plugin instead.
        if (command == null || !pluginManager.isPluginEnabled(command.getPlugin())) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            System.err.println("Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName());
            t.printStackTrace();
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }
}
