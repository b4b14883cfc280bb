package com.zenrivio.monitor;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import app.network.DeviceUtils2;

/**
 * Tells whether this app may read which app is on top.
 */
public final class TopAppUtils {

	/**
	 * Task access needs the usage-stats app op granted to this app.
	 */
	public static boolean hasTaskPermissions(Context context) {
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	public static boolean isSystemApp(Context context) {
		return DeviceUtils2.isSystemApp(context.getApplicationInfo());
	}
}
