/*
 * Reads a named properties asset into a ConfigData. It always returns an object, empty when the
 * asset is missing or cannot be read.
 */
package config;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a store's defaults from the asset config/&lt;name&gt; (properties format); none when the asset is absent.
 */
public class ConfigLoader {
    private final Context context;

    public ConfigLoader(Context context) {
        // Stores the application context, so a loader built from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public ConfigData load(String name) {
        Properties values = new Properties();
        // try-with-resources closes the asset stream on every path, including a failed load.
        try (InputStream in = context.getAssets().open("config/" + name)) {
            values.load(in);
        } catch (FileNotFoundException e) {
            // A missing asset is expected for a store without defaults, so it is only logged at
            // debug level.
            CompositeLogTree.INSTANCE.debug("ConfigLoader", "No defaults for " + name);
        } catch (Exception e) {
            // On any other failure, the keys read before the error stay in values and are still
            // returned.
            CompositeLogTree.INSTANCE.warnWithThrowable("ConfigLoader", e, "load(" + name + ")");
        }
        // Never null: callers get an empty ConfigData rather than having to check.
        return new ConfigData(values);
    }
}
