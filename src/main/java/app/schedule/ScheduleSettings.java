/*
 * Stores the boot time and timezone offset that ScheduleManagerImpl computed trigger times
 * against, in the storage named schedule.settings; both readers default to 0, which
 * ScheduleManagerImpl treats as an unsaved boot time.
 */
package app.schedule;

import android.content.Context;

import settings.Settings;
import settings.StorageManagerDelegate;

public final class ScheduleSettings {

  private static final String K_BOOT_TIME = "boot_time";

  private static final String K_TIMEZONE_OFFSET = "timezone_offset";

  private static final String SETTINGS_NAME = "schedule.settings";

  public static final long getBootTime(Context context) {
    StorageManagerDelegate sm = new StorageManagerDelegate(context);
    Settings s = (Settings) sm.getStorage(SETTINGS_NAME);
    return s.getLong(K_BOOT_TIME, 0L);
  }

  public static final int getTimezoneOffset(Context context) {
    StorageManagerDelegate sm = new StorageManagerDelegate(context);
    Settings s = (Settings) sm.getStorage(SETTINGS_NAME);
    return s.getInt(K_TIMEZONE_OFFSET, 0);
  }

  /**
   * Both keys go into one edit and one commit, so they are written together.
   */
  public static final void saveBootTime(Context context, long bootTime, int timezoneOffset) {
    StorageManagerDelegate sm = new StorageManagerDelegate(context);
    Settings s = (Settings) sm.getStorage(SETTINGS_NAME);
    Settings.Editor e = s.edit();

    e.putLong(K_BOOT_TIME, bootTime);
    e.putInt(K_TIMEZONE_OFFSET, timezoneOffset);

    e.commit();
  }
}
