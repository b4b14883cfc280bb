package app.vpn3;

import android.content.Context;
import android.content.SharedPreferences;

//  Sample singleton class for data store(SharedPreferences) operations
public class PreferencesStore {

    public static PreferencesStore instance;
    public SharedPreferences prefs;

    public PreferencesStore(Context context) {
        // Every instance reads and writes the same private "MyPreferences" file.
        prefs = context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
    }

    // Thread safe getInstance method that creates an instance of the class if it doesn't already exist
    public static synchronized PreferencesStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity.
            instance = new PreferencesStore(context.getApplicationContext());
        }
        return instance;
    }

    // Method to read a string value from shared preferences
    public String getString(String key) {
        // A missing key returns "", so absent and stored-empty values look the same.
        return prefs.getString(key,"");
    }

    // Method to write a string value to shared preferences
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() updates memory at once but writes to disk in the background.
        editor.apply();
    }
}
