package com.zenrivio.bp.messaging.exception;

/**
 * Base of the messaging SDK's exceptions: an error code and a message.
 */
public class GeneralException extends Exception {
    private final String errorCode;
    private final String errorMessage;

    public GeneralException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
