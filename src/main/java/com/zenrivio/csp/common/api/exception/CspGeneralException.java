/*
 * Checked exception pairing a short message with a longer description. McCoreClientImpl's sync
 * calls wrap HTTP and JSON failures in it, and getAppInfoSync always throws one.
 */
package com.zenrivio.csp.common.api.exception;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.common.interfaces.IErrorInfo;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;

public class CspGeneralException extends Exception {

    private final String mExceptionMsg;
    private final String mExceptionDescription;

    public CspGeneralException(String exceptionMsg, String exceptionDescription) {
        super(exceptionMsg);
        mExceptionMsg = exceptionMsg;
        mExceptionDescription = exceptionDescription;
    }

    public String getExceptionMsg() {
        return mExceptionMsg;
    }

    public String getExceptionDescription() {
        return mExceptionDescription;
    }

    /**
     * Builds a new CspErrorInfo on each call, typed CLIENTAPI and holding only the description,
     * not the short message.
     */
    public IErrorInfo getCspErrorInfo() {
        CspErrorInfo errorInfo = new CspErrorInfo();
        errorInfo.setErrorType(CspErrorType.CLIENTAPI);
        errorInfo.setErrorDescription(mExceptionDescription);
        return errorInfo;
    }

    /**
     * Joins both parts with ": ", for example "Policy fetch failed: <cause text>"; a null
     * description prints as "null".
     */
    @Override
    public String getMessage() {
        return mExceptionMsg + ": " + mExceptionDescription;
    }
}
