package com.zenrivio.bp.messaging.exception;

/**
 * Thrown when the messaging SDK cannot be initialized.
 */
public class InitliazeException extends GeneralException {

    public InitliazeException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
