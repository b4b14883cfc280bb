/*
 * Keeps scheduled tasks in memory, fires those that are due and keeps one wake-up alarm set for
 * the nearest future task. initialize3 loads tasks from ScheduledTaskStore, fills in trigger times
 * left unset and queues a FirerTask, and onAlarmReceived queues another. Each FirerTask runs on a
 * one-thread executor and calls fireDueTasks. That method recomputes trigger times when the boot
 * time or timezone moved, collects due tasks under the object lock, rearms the alarm and then
 * fires the collected tasks in trigger order outside the lock. Trigger times are milliseconds of
 * elapsed realtime, matching the ELAPSED_REALTIME_WAKEUP alarm.
 */
package app.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zenrivio.android.sollatro.SollaTro;
import com.zenrivio.android.sollatro.SollaTroManagerDelegate;
import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.schedule.ScheduleEventReceiver;

import app.diagnostics.NamedRunnable;
import app.util.AlarmUtils;
import schedule.ScheduleItem;

import framework.BaseDelegable;
import framework.Framework;

import concurrent.TaskRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This class implements the core functionality of schedule manager.
 */
public class ScheduleManagerImpl extends BaseDelegable {

  /**
   * Keyed by task uri; in initialize3 and fireDueTasks it is read and changed under the object
   * lock.
   */
  public final Map<String, ScheduleTask> tasks = new HashMap<>();
  /**
   * Elapsed-realtime deadline of the armed alarm, or Long.MAX_VALUE when no alarm is set.
   */
  public long nextAlarmTime = Long.MAX_VALUE;
  /**
   * Has a single thread, so FirerTask runs never overlap.
   */
  public final ThreadPoolExecutor executor =
      TaskRunner.newThreadPool(1, TAG);
  /**
   * Filled by collectDueTasks and emptied at the end of fireDueTasks, after the tasks have been
   * sorted and fired outside the lock.
   */
  public final List<ScheduleTask> firingTasks = new ArrayList<>();

  public final PendingIntent alarmIntent;
  public final ScheduledTaskStore store;

  /**
   * Wall-clock boot time (currentTimeMillis minus elapsedRealtime) and the timezone offset that
   * the stored trigger times were computed against.
   */
  public long bootTime;
  public int timezoneOffset;

  public ScheduleManagerImpl(Context context) {
    super(context);

    store = new ScheduledTaskStore(getContext());

    // Request code 0 and a fixed Intent give the same PendingIntent on each use, which the cancel
    // in scheduleAlarm relies on.
    alarmIntent = PendingIntent.getBroadcast(getContext(), 0,
        new Intent(getContext(), ScheduleEventReceiver.class),
        PendingIntent.FLAG_IMMUTABLE
            | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public synchronized void initialize3() {
    bootTime = ScheduleSettings.getBootTime(getContext());
    timezoneOffset = ScheduleSettings.getTimezoneOffset(getContext());

    long now = System.currentTimeMillis();
    long currentBootTime = now - SystemClock.elapsedRealtime();

    // A stored 0 means no boot time was saved, or that recalculateTimes was interrupted; current
    // values are then recorded.
    if (bootTime == 0) {
      bootTime = currentBootTime;
      timezoneOffset = TimeZone.getDefault().getOffset(now);
      ScheduleSettings.saveBootTime(getContext(), bootTime, timezoneOffset);
    }

    store.loadAll(tasks);

    CompositeLogTree.INSTANCE.debug(TAG, "Loaded: " + tasks);

    for (ScheduleTask task : tasks.values()) {
      // updateNextTime stores Long.MIN_VALUE for an executing task. Freshly loaded tasks are not
      // executing, so this computes a real next time and persists it.
      if (Long.MIN_VALUE == task.nextTriggerTime) {
        task.updateNextTime(getContext(), now, bootTime);
        store.saveTimes(task);

        CompositeLogTree.INSTANCE.debug(TAG, "update (during initialization): " + task);
      }
    }

    // Fires anything already due and arms the alarm before the superclass initialization runs.
    ensureFirerScheduled();

    super.initialize3();
  }

  @Override
  public String getName() {
    return "mfe.schedule";
  }

  public synchronized void onAlarmReceived(Intent intent) {
    checkInitialization(true);

    ensureFirerScheduled();
  }

  /**
   * Submits only when nothing is waiting, so repeated alarms queue at most one extra FirerTask
   * behind a running one.
   */
  public final void ensureFirerScheduled() {
    if (executor.getQueue().isEmpty()) {
      executor.submit(new FirerTask(getContext()));
    }
  }

  /**
   * The wake lock is acquired in the constructor and again at the start of run, then released once
   * after fireTasks; the catch keeps an exception from skipping the release.
   */
  public final class FirerTask extends NamedRunnable {

    public final Context appContext;
    public final SollaTro wakeLock;

    public FirerTask(Context context) {
      super(TAG, "CheckSchedule");
      appContext = context.getApplicationContext();
      SollaTroManagerDelegate alm = new SollaTroManagerDelegate(context);
      wakeLock = alm.getSollaTro(TAG);
      wakeLock.acquire(context, 1, 10 * 1000);
    }

    @Override
    public void run() {
      wakeLock.acquire(appContext, 1, 10 * 1000);

      try {
        fireTasks(ScheduleManagerImpl.this);
      } catch (Exception e) {
        CompositeLogTree.INSTANCE.warnWithThrowable(TAG, e, "FirerTask.run()");
      }

      wakeLock.release(appContext);
    }
  }

  public static void fireTasks(ScheduleManagerImpl manager) {
    manager.fireDueTasks();
  }

  public final void fireDueTasks() {
    Framework.getInstance(getContext()).waitInitialization();

    long now = System.currentTimeMillis();
    long currentRealtime = SystemClock.elapsedRealtime();
    long currentBootTime = now - currentRealtime;
    int currentTimezoneOffset = TimeZone.getDefault().getOffset(now);

    synchronized(this) {
      // Example: a wall-clock change of 5 s moves currentBootTime 5000 ms, past the 1000 ms
      // tolerance, so every trigger time is recomputed against the new boot time.
      if ((Math.abs(currentBootTime - bootTime) > 1000)
              || (currentTimezoneOffset != timezoneOffset)) {
        recalculateTimes(now, currentBootTime, currentTimezoneOffset);
      }

      // Collect due tasks into 'firingTasks' and get the nearest pending trigger time.
      long nextTime = collectDueTasks(currentRealtime, firingTasks);
      scheduleAlarm(nextTime);
    }

    // collectDueTasks leaves nextTriggerTime unchanged, so the collected tasks sort by their due
    // times.
    Collections.sort(firingTasks, new TimeComparator());

    for (ScheduleTask st : firingTasks) {
      fireTask(st, now);
    }

    firingTasks.clear();
  }

  public final void fireTask(ScheduleTask st, long currentTime) {
    CompositeLogTree.INSTANCE.debug(TAG, "fire: " + st);

    st.execute(getContext(), new ScheduleItem() {});
  }

  /**
   * Long.compare avoids the overflow that a subtraction would hit with the Long.MIN_VALUE and
   * Long.MAX_VALUE markers.
   */
  public static final class TimeComparator implements Comparator<ScheduleTask> {
    @Override
    public int compare(ScheduleTask arg0, ScheduleTask arg1) {
      return Long.compare(arg0.nextTriggerTime, arg1.nextTriggerTime);
    }
  }

  /**
   * Marks each due, non-executing task as executing and adds it to collTasks, so a later call does
   * not collect it again; returns the smallest future trigger time, or Long.MAX_VALUE when there
   * is none.
   */
  public final long collectDueTasks(long currentTime, Collection<ScheduleTask> collTasks) {
    long nextTime = Long.MAX_VALUE;

    for (ScheduleTask st : tasks.values()) {
      if (st.executing) continue;

      if (currentTime >= st.nextTriggerTime) {
        st.executing = true;
        collTasks.add(st);
      } else {
        if (nextTime > st.nextTriggerTime) {
          nextTime = st.nextTriggerTime;
        }
      }
    }

    return nextTime;
  }

  public final void recalculateTimes(long currentTime, long currentBootTime, int currentTimezoneOffset) {
    bootTime = currentBootTime;
    timezoneOffset = currentTimezoneOffset;

    // Boot time is stored as 0 while tasks are recomputed; if the process stops before the final
    // save, initialize3 sees 0 and records fresh values.
    ScheduleSettings.saveBootTime(getContext(), 0, 0);

    for (ScheduleTask st : tasks.values()) {
      if (st.updateNextTime(getContext(), currentTime, currentBootTime)) {
        store.saveTimes(st);

        CompositeLogTree.INSTANCE.debug(TAG, "update: " + st);
      }
    }

    ScheduleSettings.saveBootTime(getContext(), bootTime, timezoneOffset);
  }

  /**
   * Long.MAX_VALUE cancels the alarm; any other value is an elapsed-realtime deadline. Example:
   * nextTime 5000 with elapsed realtime 3000 logs 2000 ms.
   */
  public final void scheduleAlarm(long nextTime) {
    nextAlarmTime = nextTime;

    AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

    if (Long.MAX_VALUE != nextAlarmTime) {
      AlarmUtils.setAlarm(am, AlarmManager.ELAPSED_REALTIME_WAKEUP,
          nextAlarmTime, this.alarmIntent);

      CompositeLogTree.INSTANCE.debug(TAG, "set alarm to ["
          + (nextTime - SystemClock.elapsedRealtime())
          + "] milliseonds later.");
    } else {
      am.cancel(this.alarmIntent);

      CompositeLogTree.INSTANCE.debug(TAG, "Stopped alarm.");
    }
  }

  private static final String TAG = "ScheduleManagerImpl";
}
