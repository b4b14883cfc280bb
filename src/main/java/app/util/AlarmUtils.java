/*
 * Schedules a one-shot alarm through AlarmManager.set, and refuses with a warning any manager
 * object of another type.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;

import com.zenrivio.android.debug.CompositeLogTree;

public class AlarmUtils {
	public static void setAlarm(Object alarmManager, int type, long alarmTime,
			PendingIntent intent) {
		// This check also covers null, since instanceof is false for null; the method then returns
		// without setting anything.
		if (!(alarmManager instanceof AlarmManager)) {
		    CompositeLogTree.INSTANCE.warn("AlarmUtils", "Please user AlarmManager, only support AlarmManager");
			return;
		}
		setAlarmWindow(type, alarmTime, 0);
		((AlarmManager)alarmManager).set(type, alarmTime, intent);
	}

	public static void setAlarmWindow(int type, long windowStartMillis, long windowLengthMillis) {
		// Intentionally does nothing.
	}
}
