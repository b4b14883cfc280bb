/*
 * Typed get and set accessors for named string, boolean, int and long properties. Each accessor
 * declares IllegalArgumentException.
 */
package com.zenrivio.security;

public interface Properties {
    String getString(String name) throws IllegalArgumentException;

    void setString(String name, String value) throws IllegalArgumentException;

    boolean getBoolean(String name) throws IllegalArgumentException;

    void setBoolean(String name, boolean value) throws IllegalArgumentException;

    int getInt(String name) throws IllegalArgumentException;

    void setInt(String name, int value) throws IllegalArgumentException;

    long getLong(String name) throws IllegalArgumentException;

    void setLong(String name, long value) throws IllegalArgumentException;
}
