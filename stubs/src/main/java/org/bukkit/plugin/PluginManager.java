/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Registers listeners and hands events to their handlers by priority. */
public class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Drops a plugin's listeners (stand-in helper for disabling it). */
    public void unregister(JavaPlugin plugin) {
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /** Runs the handlers of the event's type; ignoreCancelled ones skip a cancelled event. */
    public <T extends Event> T callEvent(T event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)
                    || h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                h.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": "
                        + (e.getCause() != null ? e.getCause() : e));
            }
        }
        return event;
    }
}
