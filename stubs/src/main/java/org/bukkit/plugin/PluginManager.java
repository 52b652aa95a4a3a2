/*
 * Stand-in for the Bukkit API: knows the enabled plugins and passes each event to every registered
 * @EventHandler method whose parameter type accepts it, in registration order.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    public List<Plugin> getPlugins() { return plugins; }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, whereas Bukkit also finds non-public @EventHandler
        // methods declared in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** A handler that throws is reported, and the others still get the event. */
    public void callEvent(Event event) {
        // Handlers run in registration order; unlike Bukkit, which calls them from LOWEST to
        // MONITOR priority, no priority is used.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.plugin.isEnabled() || !handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
