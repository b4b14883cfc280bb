package com.zenrivio.csp.internal.base.scheduler;

import android.content.Context;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.internal.base.McCSPClientImpl;

/**
 * A core task the scheduler runs once a day, unless it gives another frequency.
 */
public abstract class DailyScheduledTask extends CspScheduledTask {

    protected static final long ONE_DAY = 86400;
    protected final Context mContext;
    private final ETaskType taskType;

    protected DailyScheduledTask(Context context, String name, ETaskType taskType) {
        mContext = context;
        this.name = name;
        module = "core";
        this.taskType = taskType;
    }

    @Override
    public ETaskType getTaskType() {
        return taskType;
    }

    @Override
    public long getFrequency() {
        return ONE_DAY;
    }

    /**
     * Keeps the error; a network failure gives NetworkError, any other TaskFailed.
     */
    protected ETaskStatus failed(String error) {
        boolean network = error != null && error.contains("Network Error");
        setErrorInfo(McCSPClientImpl.buildApiErrorInfo(network ? CspErrorType.NETWORK : CspErrorType.CLIENTAPI, error));
        return network ? ETaskStatus.NetworkError : ETaskStatus.TaskFailed;
    }
}
