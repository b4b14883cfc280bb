package com.zenrivio.csp.internal.base.scheduler.factory;

import android.content.Context;

/**
 * A way to wake the core's scheduler after a delay.
 */
public interface ICspScheduler {

    void scheduleTask(Context context, long timeInSeconds);

    void cancelScheduler(Context context);
}
