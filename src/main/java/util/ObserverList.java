package util;

import java.util.Collection;

/**
 * A thread-safe list of observers that is walked over a snapshot.
 */
public interface ObserverList<T> {
    boolean add(T item);

    boolean contains(T item);

    boolean replace(T old, T item);

    int size();

    Collection<T> snapshot();

    Collection<T> getAll();
}
