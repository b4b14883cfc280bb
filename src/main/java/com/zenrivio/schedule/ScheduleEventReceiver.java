/*
 * Routes a received broadcast to the framework's schedule component. The lookup and dispatch run
 * inside a named task handed to TaskRunner.execute rather than directly in handleReceive.
 */
package com.zenrivio.schedule;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.framework.PostponableReceiver;

import app.diagnostics.NamedRunnable;
import app.schedule.ScheduleManagerImpl;

import framework.Delegable;
import framework.Framework;

import concurrent.TaskRunner;

public class ScheduleEventReceiver extends PostponableReceiver {
    @Override
    public void handleReceive(final Context context, final Intent intent) {
        TaskRunner.execute(new NamedRunnable("Scheduler", "handle_broadcast") {
            @Override
            public void run() {
                Delegable delegable = Framework.getInstance(context).findDelegable("mfe.schedule");
                // If the delegable named mfe.schedule is absent or is not a ScheduleManagerImpl,
                // nothing is called and the intent is dropped.
                if (delegable != null && delegable instanceof ScheduleManagerImpl) {
                    ScheduleManagerImpl manager = (ScheduleManagerImpl) delegable;
                    manager.onAlarmReceived(intent);
                }
            }
        });
    }
}
