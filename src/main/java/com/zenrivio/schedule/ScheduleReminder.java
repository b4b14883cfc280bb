/*
 * Serializable hook that shows a reminder for a ScheduleItem and an int id.
 */
package com.zenrivio.schedule;

import android.content.Context;

import java.io.Serializable;

import schedule.ScheduleItem;

public interface ScheduleReminder extends Serializable {
    void showReminder(final Context context, final int ruid, final ScheduleItem s);
}
