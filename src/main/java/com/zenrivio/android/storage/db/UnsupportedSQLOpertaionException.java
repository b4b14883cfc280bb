package com.zenrivio.android.storage.db;

/**
 * Exception threw when encounter unsupported sql operation
 */
public class UnsupportedSQLOpertaionException extends RuntimeException {

    private String msg;

    /**
     * Overrides the superclass message, so only the msg field is returned.
     */
    @Override
    public String getMessage() {
        return msg;
    }

}
