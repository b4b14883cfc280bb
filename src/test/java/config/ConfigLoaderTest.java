/*
 * Checks ConfigLoader and SettingBatchWriter. Loading store "vpn.license" from assets must give a
 * server_url key and a two-entry spki_pins value, while an unknown store gives no keys. Writing
 * defaults must keep a value that is already set and convert a typed key to its type.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import settings.MemorySettings;
import settings.SettingBatchWriter;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsStoreDefaultsFromAssetsAndNothingForUnknownStores() {
        ConfigData data = new ConfigLoader(context).load("vpn.license");
        assertTrue(data.keys().contains("server_url"));
        // split takes a regular expression, so the pipe is escaped; a value such as "a|b" gives a
        // length of 2.
        assertEquals(2, data.getString("spki_pins", "").split("\\|").length);
        assertTrue(new ConfigLoader(context).load("no.such.store").keys().isEmpty());
    }

    @Test
    public void defaultsKeepValuesAlreadySetAndApplyTypes() {
        MemorySettings settings = new MemorySettings(context, "test.store");
        settings.edit().putString("server_url", "kept").commit();
        Properties p = new Properties();
        p.setProperty("server_url", "default");
        // The "@I" suffix on the key is expected to store "3" under "retries" as Integer 3, as the
        // last assertion checks.
        p.setProperty("retries@I", "3");
        SettingBatchWriter writer = new SettingBatchWriter(context);
        writer.writeConfig(settings, new ConfigData(p), false);
        // flush is called before the reads so that the batched writes have been applied to the
        // settings.
        writer.flush();
        assertEquals("kept", settings.getString("server_url", ""));
        assertEquals(Integer.valueOf(3), settings.getValue("retries"));
    }
}
