/*
 * Checked exception that carries only a message describing an HTTP or network failure.
 */
package com.zenrivio.csp.internal.base.errorexception;

public class CspHttpException extends Exception {

    public CspHttpException(String message) {
        super(message);
    }
}
