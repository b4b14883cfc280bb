package com.zenrivio.csp.common.api.result;

import com.zenrivio.csp.common.interfaces.IErrorInfo;
import com.zenrivio.csp.common.interfaces.IResult;
import com.zenrivio.csp.common.interfaces.IResultCallback;
import com.zenrivio.csp.common.interfaces.IResultStatus;

/**
 * Base class for result object for async calls
 *
 */
public class ApiResult implements IResult {

    /**
     * Error info instance set when call was not successful at any point
     */
    protected IErrorInfo errorInfo;
    /**
     * Status of the call
     */
    protected IResultStatus resultStatus;
    /**
     * Flag which is set after client call is done
     */
    protected boolean apiCompleted;
    /**
     * Call back registered
     */
    protected IResultCallback resultCb;

    /**
     * Internal implementation of {@link IResultStatus}, set using {@link ApiResult#setStatus(boolean)}
     */
    public class ResultStatus implements IResultStatus {

        /**
         * Fixed per instance. setStatus replaces the whole object instead of changing this flag.
         */
        private boolean status;

        public ResultStatus(boolean status) {
            this.status = status;
        }

        @Override
        public boolean isSuccess() {
            return status;
        }
    }
    /**
     * This returns the occurred error info<br>.
     *
     *
     * @return Occurred errors
     */
    @Override
    public IErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Gets result callback provided using
     * {@link IResult#setResultCallback(IResultCallback)}.
     * This always returns the last provided {@link IResultCallback} instance.
     * @return provided instance of {@link IResultCallback}, all callback events will be handled in provided
     * callback instance.
     */
    @Override
    public IResultCallback getResultCallback() {
        return resultCb;
    }

    /**
     * This returns the status of the call<br>.
     *
     * @return Status, unsuccessful if none was set
     */
    @Override
    public IResultStatus getStatus() {

        // Never returns null. When no status has been set, each call returns a new failed status.
        return resultStatus != null ? resultStatus : new ResultStatus(false);
    }

    /**
     * To check if the current call was completed or still in progress
     * @return true if completed
     */
    @Override
    public boolean isApiCompleted() {
        return apiCompleted;
    }

    /**
     * @return true if callback instance was provided
     */
    @Override
    public boolean isResultCallback() {
        return resultCb != null;
    }

    /**
     * @param isCompleted true if result was completed
     */
    public void setApiCompleted(boolean isCompleted) {
        // Only records the flag and does not notify the callback. Delivery on completion happens
        // only in setResultCallback.
        this.apiCompleted = isCompleted;
    }

    /**
     * This will have information about any error that has occurred during call.
     *
     * @param errorInfo An instance of {@link IErrorInfo}
     */
    public void setErrorInfo(IErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Sets the callback; if the call is already completed, the callback is invoked at once.
     *
     * @param callback {@link IResultCallback} instance
     */
    @Override
    public void setResultCallback(IResultCallback callback) {
        // The callback is stored before the completion check, so getResultCallback() in the check
        // returns the new callback.
        this.resultCb = callback;
        // Result already completed, deliver it to the new callback
        if (isApiCompleted()) {
            // Runs synchronously on the caller's thread, inside setResultCallback.
            getResultCallback().onResult(this);
        }
    }

    /**
     * This must be set after the result is received from the response.<br>
     *
     * @param status True if API was success, it may not mean that API response is complete, use
     *               {@link #isApiCompleted()} to know whether API response is complete or not
     */
    public void setStatus(boolean status) {
        // Overwrites any earlier status. The last call wins.
        this.resultStatus = new ResultStatus(status);
    }
}
