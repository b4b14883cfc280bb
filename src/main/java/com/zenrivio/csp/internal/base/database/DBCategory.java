/*
 * The database categories; CspDbConfig maps every table to CORE.
 */
package com.zenrivio.csp.internal.base.database;

public enum DBCategory {
    CORE
}
