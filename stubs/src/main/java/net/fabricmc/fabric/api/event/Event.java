// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Handlers in registration order; the invoker calls them the way the event's factory says. */
public class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> factory) {
        invoker = factory.apply(handlers);
    }

    public static <T> Event<T> create(Function<List<T>, T> factory) { return new Event<>(factory); }

    public void register(T handler) { handlers.add(handler); }

    public T invoker() { return invoker; }
}
