/*
 * Handles each start intent from SchedulerBroadcastReceiver on a worker thread by passing its task
 * id to TaskHandler.
 */
package com.zenrivio.csp.libs.scheduler.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenrivio.csp.libs.scheduler.factory.TaskHandler;

public class SchedulerIntentService extends IntentService {

    private final String TAG = SchedulerIntentService.class.getSimpleName();

    public SchedulerIntentService() {
        super("SchedulerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing id gives -1, which handleTask rejects at once. Its boolean result is not used.
        int taskId = intent.getIntExtra("alarm.task.id", -1);
        TaskHandler taskHandler = new TaskHandler(getApplicationContext());
        taskHandler.handleTask(taskId);
    }

}
