/*
 * Reads framework flags from a shared preferences file. getInstance builds a single instance from
 * the first caller's application context, and isEventPostponerEnabled returns false until the flag
 * is stored as true.
 */
package framework;

import android.content.Context;
import android.content.SharedPreferences;

public class FrameworkPreferences {
	
	private final static String EVENT_POSTPONER_ENABLE_KEY = "evt.postponer";
	private final static String PREF_FILE_NAME = "framework.cfg";
	
	public static FrameworkPreferences instance = null;
	public final SharedPreferences preferences;
	
	public FrameworkPreferences(Context context) {
		preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);
	}
	
	public static synchronized FrameworkPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new FrameworkPreferences(context.getApplicationContext());
		}
		
		return instance;
	}
	
	public boolean isEventPostponerEnabled() {
		return preferences.getBoolean(EVENT_POSTPONER_ENABLE_KEY, false);
	}
	
}
