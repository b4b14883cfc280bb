/*
 * Gives access to named boolean settings, with each domain backed by the private SharedPreferences
 * file of that name.
 */
package properties;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named property domains, each kept in its own preferences file.
 */
public final class PropertyStore {
    private final Context context;

    public PropertyStore(Context context) {
        // Keeps the application context so the store does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public Domain getDomain(String name) {
        // Returns a new wrapper on every call.
        return new Domain(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static final class Domain {
        private final SharedPreferences prefs;

        Domain(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean getBoolean(String name, boolean def) {
            return prefs.getBoolean(name, def);
        }
    }
}
