/*
 * Schedules alarms so they can still fire while the device is idle. setAlarmOrWarn first rejects
 * anything that is not an AlarmManager, then calls the empty setAlarm stub, and then setForIdle,
 * which does the real scheduling through reflection. Failures are logged and never thrown to the
 * caller.
 */
package app.network;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import app.diagnostics.AppLogger;

public class AlarmUtils {
	public static void setAlarm(int type, long triggerAtMillis, long windowMillis) {
		// Intentionally does nothing.
	}

	/**
	 * Takes Object so callers can pass an unchecked system service; anything else is only logged,
	 * and no alarm is scheduled.
	 */
	public static void setAlarmOrWarn(Object alarmMgrObj, int type, long triggerAtMillis, PendingIntent operation) {
		if (!(alarmMgrObj instanceof AlarmManager)) {
			if(AppLogger.isLoggable("AlarmUtils", Log.WARN)) {
				AppLogger.logError("AlarmUtils", "Please user AlarmManager, only support AlarmManager");
			}
			return;
		}

		//手机如果即将熄睡，也设置提醒
		AlarmUtils.setAlarm(type, triggerAtMillis, 0);
		setForIdle(alarmMgrObj, type, triggerAtMillis, operation);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void setForIdle(Object alarm, int type, long triggerAtMillis, PendingIntent operation) {
		try {
			Class<AlarmManager> cls = AlarmManager.class;
			// setAndAllowWhileIdle exists only from API 23; on older platforms getMethod throws,
			// and the catch below logs it, so no alarm is set there.
			Method method = cls.getMethod("setAndAllowWhileIdle", new Class[]{int.class, long.class, PendingIntent.class});
			method.invoke(alarm, type, triggerAtMillis, operation);
		} catch (Exception ex) {
			AppLogger.logException("AlarmUtils", "setForIdle exception:", ex);
		}
	}
}
