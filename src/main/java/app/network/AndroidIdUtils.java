/*
 * Reads the device's Android ID from Settings.Secure through the context's content resolver.
 */
package app.network;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtils {
  public static final String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

  }
}
