package com.zenrivio.bp.messaging.exception;

/**
 * Message SDK Exception class.
 */
public class MessageException extends GeneralException {

    /**
     * Only subclasses and same-package code can create it; both superclass arguments are null.
     */
    protected MessageException() {
        super(null, null);
    }
}
