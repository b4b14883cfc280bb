package com.zenrivio.safeconnectui.home.settingsActivityMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingAnOptionStoresTheProtectionPreference() throws Exception {
        AppStatics.reset();
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.setProtectionPreference(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbAlways)).isChecked());
        settings.findViewById(R.id.rbUnknownWifi).performClick();
        assertEquals(ProtectionPreference.PreferenceOption.PROTECT_UNKNOWN_WIFI,
                ProtectionPreference.PreferenceOption.fromValue(store.getProtectionPreference()));
        assertTrue(store.isSettingPreferenceManuallyChanged());
    }
}
