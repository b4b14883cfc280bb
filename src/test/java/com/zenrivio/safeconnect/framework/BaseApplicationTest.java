package com.zenrivio.safeconnect.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenrivio.safeconnect.framework.datastorage.ConfigManager;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.security.SecurityContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.logging.AndroidFileLogger;
import app.logging.LoggerFacade;
import framework.Framework;
import license.LicenseSource;
import settings.StorageItem;
import settings.StorageManagerDelegate;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void manifestApplicationStartsFrameworkAndLoadsConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // An earlier test in this JVM may have started the framework with its own application.
        if (Framework.instance != null && Framework.instance.appContext != app) {
            // Clearing the singletons and the log before calling onCreate again reruns startup
            // against this test's application, so the log check below sees a fresh "Initialized"
            // line.
            AppStatics.reset();
            ShadowLog.clear();
            app.onCreate();
        }
        assertTrue(LoggerFacade.getLogger() instanceof AndroidFileLogger);
        boolean started = false;
        // started is OR-ed over every Framework log entry, so the message may appear anywhere
        // among them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Framework")) {
            started |= "Initialized".equals(item.msg);
        }
        assertTrue("framework log", started);

        assertTrue(SecurityContext.isInitialized(app));

        StorageItem license = new StorageManagerDelegate(app).getStorage("vpn.license");
        assertTrue(license instanceof LicenseSource);
        assertEquals(StandInServer.BASE + "vpn/", ((LicenseSource) license).getString("server_url", ""));
        // The pins are kept as one string joined by |, which has to be escaped because split takes
        // a regex. Two parts means exactly two pins.
        assertEquals(2, ((LicenseSource) license).getString("spki_pins", "").split("\\|").length);

        // ConfigManager is created first because creating it is what loads the build config into
        // the policy store read below.
        ConfigManager.getInstance(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        assertEquals(StandInServer.BASE + "registration/", store.getRegistrationBaseUrl());
        assertEquals(StandInServer.BASE + "api/", store.getProductBackendBaseUrl());
        assertEquals(StandInServer.BASE + "account/", store.getDeleteAccountUrl());
        // The CSP app id is still the literal placeholder value.
        assertEquals("YOUR_CSP_APP_ID", store.getCspAppId());
        assertTrue(store.getCountryList().contains("\"us\""));
    }
}
