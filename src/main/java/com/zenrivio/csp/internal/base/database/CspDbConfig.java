package com.zenrivio.csp.internal.base.database;

/**
 * Which database holds which table: the core keeps all its tables in one.
 */
public class CspDbConfig {

    private CspDbConfig() {
    }

    public static DBCategory[] getDbList() {
        return DBCategory.values();
    }

    public static DBCategory getPrimaryDBForTable(String table) {
        return DBCategory.CORE;
    }
}
