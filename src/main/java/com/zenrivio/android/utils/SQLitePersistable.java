package com.zenrivio.android.utils;

/**
 * A record that SQLitePersistableStore saves and loads.
 */
public interface SQLitePersistable {

    boolean isNew();

    void clearNew();

    SQLitePersistable cloneForReInstantiation();
}
