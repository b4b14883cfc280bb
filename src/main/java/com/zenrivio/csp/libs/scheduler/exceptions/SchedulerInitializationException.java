/*
 * Checked exception raised when a scheduler fails to initialise.
 */
package com.zenrivio.csp.libs.scheduler.exceptions;

public class SchedulerInitializationException extends Exception {

    public SchedulerInitializationException(String message, String description) {
        super(message);
    }
}
