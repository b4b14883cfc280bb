package com.zenrivio.android.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies on which table the persistable class will be saved
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SQLitePersistableTable {

    /** Table name */
    public String table() default "tbl_default";

    /** Database name */
    public String db();
}
