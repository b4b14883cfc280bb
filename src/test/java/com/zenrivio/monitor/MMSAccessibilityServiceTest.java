/*
 * Exercises MMSAccessibilityService's static listener registry, its handling of lock and unlock
 * broadcasts, and how AppMonitorPolicy chooses a monitoring policy. The policy depends on the
 * usage-stats app-op and on whether this app's service appears in the enabled accessibility
 * services setting.
 */
package com.zenrivio.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMSAccessibilityServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsReachListenersAndLockBroadcastSetsLockedState() {
        // Event types are recorded in arrival order, and the assertion reads the last one, so it
        // still holds if more than one event reached this listener.
        final List<Integer> types = new ArrayList<>();
        MMSAccessibilityService.registerListener(new MMSAccessibilityService.AccessibilityEventListener() {
            @Override
            public void onEvent(AccessibilityEvent event) {
                types.add(event.getEventType());
            }

            @Override
            public void onServiceStatusChanged(boolean enabled) {
            }
        });
        // The service is built through Robolectric's lifecycle rather than with new, so its
        // creation runs before events and broadcasts are sent to it.
        MMSAccessibilityService service = Robolectric.setupService(MMSAccessibilityService.class);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertEquals(Integer.valueOf(AccessibilityEvent.TYPE_VIEW_CLICKED), types.get(types.size() - 1));

        // The broadcast is limited to this package, and the main looper is idled so it is
        // delivered before phoneLocked is read.
        context.sendBroadcast(new Intent(MMSAccessibilityService.getLockedAction()).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(service.phoneLocked);
        context.sendBroadcast(new Intent(MMSAccessibilityService.getUnlockedAction()).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(service.phoneLocked);
    }

    @Test
    public void policyFollowsTheEnabledAccessibilityService() {
        // Both singletons are cleared so that getInstance builds a policy for this test's
        // application instead of reusing one left by an earlier test.
        AppMonitorPolicy.instance = null;
        MMSAccessibilityManager.instance = null;
        AppMonitorPolicy policy = AppMonitorPolicy.getInstance(context);
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
        // When usage-stats access is allowed and no accessibility service is enabled, the expected
        // policy is POLICY_GET_RUNNING_TASKS. Setting the op to ignored drops it to
        // POLICY_UNAVAILABLE.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(AppMonitorPolicy.MonitorPolicy.POLICY_GET_RUNNING_TASKS, policy.getPolicy());
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(AppMonitorPolicy.MonitorPolicy.POLICY_UNAVAILABLE, policy.getPolicy());
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The setting is a colon-separated list of package/class entries. A foreign entry comes
        // first, so the lookup has to look past it to find this app's service.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "a/b.X:" + context.getPackageName() + "/" + MMSAccessibilityService.class.getName());
        // getPolicy is called again after each settings change, so the policy must be read from
        // the current settings on every call rather than fixed when the policy is created.
        assertEquals(AppMonitorPolicy.MonitorPolicy.POLICY_ACCESSIBILITY_SERVICE, policy.getPolicy());
    }
}
