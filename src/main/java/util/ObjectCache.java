package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copy-on-read ObserverList: snapshot() returns a copy, so callers may iterate while others add.
 */
public class ObjectCache<T> implements ObserverList<T> {
    private final List<T> items;

    public ObjectCache() {
        this(4);
    }

    public ObjectCache(int capacity) {
        items = new ArrayList<>(capacity);
    }

    @Override
    public synchronized boolean add(T item) {
        return items.add(item);
    }

    @Override
    public synchronized boolean contains(T item) {
        return items.contains(item);
    }

    /**
     * Puts item where old was; adds it when old is absent.
     */
    @Override
    public synchronized boolean replace(T old, T item) {
        int i = items.indexOf(old);
        if (i < 0) {
            return items.add(item);
        }
        items.set(i, item);
        return true;
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized Collection<T> snapshot() {
        return new ArrayList<>(items);
    }

    @Override
    public Collection<T> getAll() {
        return snapshot();
    }
}
