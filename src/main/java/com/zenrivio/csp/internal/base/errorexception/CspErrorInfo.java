/*
 * Mutable holder of an error's type and description, filled through setters and read through
 * IErrorInfo.
 */
package com.zenrivio.csp.internal.base.errorexception;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.common.interfaces.IErrorInfo;

public class CspErrorInfo implements IErrorInfo {

    /**
     * Null until setErrorType is called; nothing here gives it a default.
     */
    private CspErrorType errorType;
    private String errorDescription;

    @Override
    public CspErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(CspErrorType errorType) {
        this.errorType = errorType;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
