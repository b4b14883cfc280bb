/*
 * Checks whether an activity holds one or several runtime permissions through checkSelfPermission.
 * isRuntimePermissionSupported guards both checks, and because it returns true, every check
 * reaches checkSelfPermission.
 */
package app.network;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

  public static boolean isRuntimePermissionSupported() {
    return true;
  }

  public static boolean hasPermission(Activity activity, String permissionName) {
    if (isRuntimePermissionSupported() == false) {
      return true;
    }
    return activity.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasAllPermissions(Activity activity, String[] permissions) {
    if (isRuntimePermissionSupported() == false) {
      return true;
    }
    // Returns false at the first permission that is not granted; an empty array yields true.
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
