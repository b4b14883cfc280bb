/*
 * The outcome of an API call as callers read it: status, error info, completion flag and an
 * optional callback.
 */
package com.zenrivio.csp.common.interfaces;

public interface IResult {

    IErrorInfo getErrorInfo();

    IResultCallback getResultCallback();

    IResultStatus getStatus();

    boolean isApiCompleted();

    boolean isResultCallback();

    void setResultCallback(IResultCallback callback);
}
