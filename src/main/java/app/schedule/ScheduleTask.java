/*
 * Holds one scheduled job with its trigger, reminder and fire bookkeeping. nextTriggerTime is kept
 * in milliseconds of elapsed realtime, with Long.MAX_VALUE for stopped and Long.MIN_VALUE for
 * running. updateNextTime converts the trigger's result into that form, and execute shows the
 * reminder.
 */
package app.schedule;

import android.content.Context;
import android.os.SystemClock;

import com.zenrivio.schedule.ScheduleReminder;
import com.zenrivio.schedule.ScheduleTrigger;

import schedule.ScheduleItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * Holds all data for single scheduled job.
 */
public final class ScheduleTask {

  public final String uri;
  public ScheduleTrigger trigger;
  public ScheduleReminder reminder;
  public long previousFireTime;
  public long nextTriggerTime; // last triggered time when it is 'executing'
  public int fireCount;
  public int postponedCount;

  /**
   * Set by ScheduleManagerImpl.collectDueTasks when the task is collected for firing; while it is
   * true, updateNextTime stores Long.MIN_VALUE.
   */
  public boolean executing;

  public ScheduleTask(String uri, ScheduleTrigger trigger,
               ScheduleReminder reminder, long previousFireTime,
               long nextTriggerTime, int fireCount, int postponedCount) {

    this.uri = uri;
    this.trigger = trigger;
    this.reminder = reminder;
    this.previousFireTime = previousFireTime;
    this.nextTriggerTime = nextTriggerTime;
    this.fireCount = fireCount;
    this.postponedCount = postponedCount;
  }

  public void execute(Context context, ScheduleItem listener) {
    reminder.showReminder(context, postponedCount, listener);
  }

  /**
   * Returns true when nextTriggerTime changed, so the caller persists it. The trigger's result
   * becomes elapsed time by subtracting bootTime: 1,000,500 with bootTime 1,000,000 gives 500, and
   * any result before bootTime gives 0, which is due at once. Long.MAX_VALUE passes through
   * unchanged.
   */
  public boolean updateNextTime(Context context, long currentTime, long bootTime) {
    long lastTriggeredTime = nextTriggerTime;

    if (executing) {
      // For executing task, nextTriggerTime should be set to Long.MIN_VALUE
      nextTriggerTime = Long.MIN_VALUE;
    } else {
      nextTriggerTime = trigger.nextTriggerTime(context, currentTime, previousFireTime);

      if (Long.MAX_VALUE != nextTriggerTime) {
        // nextTriggerTime set as elapsed time (elapsed since boot time)
        nextTriggerTime = nextTriggerTime < bootTime ? 0 : nextTriggerTime - bootTime;
      }

      // A recomputed time resets the postpone count that execute passes to showReminder.
      postponedCount = 0;
    }

    return lastTriggeredTime != nextTriggerTime;
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder(256);

    s.append("ScheduleTask {");
    s.append(" uri = ").append(uri);
    s.append(", trigger = ").append(trigger);
    s.append(", reminder = ").append(reminder);
    s.append(", previousFireTime = ");
    s.append(DateFormat.getInstance().format(new Date(previousFireTime)));
    s.append(", nextTriggerTime = ");
    if (Long.MAX_VALUE == nextTriggerTime) {
      s.append("[STOPPED]");
    } else if (Long.MIN_VALUE == nextTriggerTime) {
      s.append("[RUNNING]");
    } else {
      // Shows the remaining milliseconds, clamped to 0 for an overdue task.
      long t = nextTriggerTime - SystemClock.elapsedRealtime();
      s.append('[').append(t <= 0 ? 0 : t).append(']');
    }
    s.append(", fireCount = ").append(fireCount);
    s.append(", postponedCount = ").append(postponedCount);
    s.append(", executing = ").append(executing);
    s.append(" }");

    return s.toString();
  }
}
