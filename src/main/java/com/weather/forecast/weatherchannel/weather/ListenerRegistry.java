package com.weather.forecast.weatherchannel.weather;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners registered for one kind of notification. A listener is held until it unregisters
 * itself; iterating goes over a snapshot, so a listener may unregister while it is being notified.
 */
public class ListenerRegistry<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
