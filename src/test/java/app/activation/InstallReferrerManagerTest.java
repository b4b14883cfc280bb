/*
 * Checks that starting InstallReferrerManager under Robolectric leaves the stored affiliate id at
 * 0 and the manager's retryCount at 0.
 */
package app.activation;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerManagerTest {

    @Test
    public void withoutPlayStoreStartStoresNothing() {
        Context context = RuntimeEnvironment.getApplication();
        InstallReferrerManager manager = new InstallReferrerManager(context);
        manager.start();
        // Idling runs any callbacks that start posted to the main looper, before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(0, PolicyPreferenceStore.getInstance(context).getMscAffId());
        assertEquals(0, manager.retryCount);
    }
}
