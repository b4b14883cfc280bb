/*
 * Shared base for named settings stores: it holds the application context and a listener cache,
 * loads defaults on upgrade, and delivers change callbacks on a background task. Subclasses call
 * notifyListener or notifyListeners after a change. Each takes a snapshot of the listeners on the
 * calling thread and runs the callbacks through TaskRunner.
 */
package settings;

import android.content.Context;

import app.diagnostics.NamedRunnable;

import com.zenrivio.android.debug.CompositeLogTree;

import concurrent.TaskRunner;

import config.ConfigData;
import config.ConfigLoader;

import java.util.Collection;

import util.ObjectCache;

public abstract class BaseSettings implements Settings {
    public final String name;
    public final Context appContext;
    public final ObjectCache<SettingListener> listeners = new ObjectCache<>();

    public BaseSettings(Context context, String name) {
        // The application context is kept rather than the caller's, so a short-lived context
        // passed in is not held.
        this.appContext = context.getApplicationContext();
        this.name = name;
    }

    @Override
    public void addListener(SettingListener listener) {
        listeners.add(listener);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        applyDefaults();
    }

    /**
     * Loads the config named after this store and writes it through a batch writer without force,
     * so keys the store already contains keep their values. flush then commits synchronously.
     */
    public final void applyDefaults() {
        SettingBatchWriter writer = new SettingBatchWriter(appContext);
        ConfigLoader loader = new ConfigLoader(appContext);
        ConfigData config = loader.load(name);
        writer.writeConfig(this, config, false);
        writer.flush();
    }

    public void notifyListener(final String key) {
        // Listeners added after this snapshot are not told about this change.
        final Collection<SettingListener> current = listeners.snapshot();
        if (current.isEmpty()) {
            return;
        }

        TaskRunner.execute(new NamedRunnable(name, "notifyListeners") {
            @Override
            public void run() {
                for (SettingListener listener : current) {
                    try {
                        listener.onSettingChanged(BaseSettings.this, key);
                    } catch (Exception e) {
                        CompositeLogTree.INSTANCE.warnWithThrowable("BaseSettings", e, "notifyListeners()");
                    }
                }
            }
        });
    }

    public void notifyListeners(final Collection<String> keys) {
        if (keys.isEmpty()) {
            return;
        }

        final Collection<SettingListener> current = listeners.snapshot();
        if (current.isEmpty()) {
            return;
        }

        TaskRunner.execute(new NamedRunnable(name, "notifyListeners") {
            @Override
            public void run() {
                for (SettingListener listener : current) {
                    // Each key goes to each listener in turn. A throwing callback is logged and
                    // the loop moves to the next key, so one failure does not stop the rest.
                    for (String key : keys) {
                        try {
                            listener.onSettingChanged(BaseSettings.this, key);
                        } catch (Exception e) {
                            CompositeLogTree.INSTANCE.warnWithThrowable("BaseSettings", e, "notifyListeners()");
                        }
                    }
                }
            }
        });
    }
}
