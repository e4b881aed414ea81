// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * The plugin counts as enabled while onEnable runs; if onEnable throws, it is disabled again.
     */
    void enablePlugin(Plugin plugin) {
        enabled.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            System.err.println("Error occurred while enabling " + plugin.getName());
            t.printStackTrace();
            disablePlugin(plugin);
            return;
        }
        server.print(plugin.getName() + " enabled");
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            System.err.println("Error occurred while disabling " + plugin.getName());
            t.printStackTrace();
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        server.scheduler().cancelTasks(plugin);
        server.print(plugin.getName() + " disabled");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // No check that the plugin is enabled, unlike Bukkit, which throws
        // IllegalPluginAccessException when a disabled plugin registers a listener.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // An @EventHandler method without exactly one Event parameter is skipped silently
            // here; Bukkit logs an invalid EventHandler signature error for it, then skips it.
            if (annotation == null || method.getParameterCount() != 1) continue;
            if (!Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation.priority()));
        }
    }

    @Override
    public void callEvent(Event event) {
        // A stable sort: same-priority handlers keep the order they were registered in.
        List<Handler> list = handlers.stream()
                .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.priority))
                .toList();
        for (Handler handler : list) {
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }
}
