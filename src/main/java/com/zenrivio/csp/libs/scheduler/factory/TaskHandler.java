/*
 * Runs a due task by pushing its id onto TaskQueue and sending an explicit broadcast to the
 * receiver class stored for that id in SchedulerStore. Both the job service and the intent service
 * go through handleTask.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.libs.scheduler.TaskQueue;
import com.zenrivio.csp.libs.scheduler.storage.SchedulerStore;

public class TaskHandler {
    private Context mContext = null;
    /**
     * Static, so a single store is created on first use and shared by every handler in the
     * process.
     */
    private static SchedulerStore schedulerStore = null;

    public TaskHandler(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when a receiver name was found and the broadcast sent. Ids of zero or less
     * are rejected first, but a valid id is queued even when no receiver is stored.
     */
    public boolean handleTask(int jobId) {
        if (jobId <= 0) {
            return false;
        }
        TaskQueue.getInstance().pushTask(jobId);
        if (null == schedulerStore) {
            schedulerStore = new SchedulerStore(mContext);
        }
        String tempIntentReceiver = schedulerStore.getTaskIntentFilter(jobId);
        if (null != tempIntentReceiver && !tempIntentReceiver.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("id", jobId);
            // The stored value is used as a class name inside this app's own package. The receiver
            // gets the task id in the "id" extra.
            intent.setComponent(new ComponentName(mContext.getPackageName(), tempIntentReceiver));
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
