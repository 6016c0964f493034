// Stand-in for the Hytale server API (the real server is not available here): global event handlers, called in the order they were registered.
package com.hypixel.hytale.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistry {

    private final List<Consumer<Object>> handlers = new ArrayList<>();

    public <E> void registerGlobal(Class<E> eventType, Consumer<E> handler) {
        handlers.add(event -> {
            if (eventType.isInstance(event)) {
                handler.accept(eventType.cast(event));
            }
        });
    }

    public void dispatch(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
