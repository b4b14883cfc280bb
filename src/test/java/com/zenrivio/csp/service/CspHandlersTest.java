/*
 * Starts the policy client's job services, intent service and receivers directly under
 * Robolectric, as the system would, and checks what each leaves behind. That covers core
 * initialization, a rescheduled periodic job, policy values in the settings, uploaded events and
 * context data, a router id fetched over HTTP, and an alarm forwarded to the scheduler service.
 * StandInServer is started once for the class. StartedApp gives the tests that need one a running
 * client whose policy and recorded uploads they can change and read.
 */
package com.zenrivio.csp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.core.CoreAPI;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.internal.base.enrollment.context.CspSHPContextDataClient;
import com.zenrivio.csp.internal.base.scheduler.CspScheduledTaskManager;
import com.zenrivio.csp.libs.scheduler.factory.SchedulerBroadcastReceiver;
import com.zenrivio.csp.libs.scheduler.services.CspSchedulerJobService;
import com.zenrivio.csp.libs.scheduler.services.SchedulerIntentService;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;

import app.vpn4.VpnLogin;
import csp.CspClientManager;
import csp.StartedApp;
import standin.StandInServer;

/** The policy client's scheduler handlers, started as the system would start them. */
@RunWith(RobolectricTestRunner.class)
public class CspHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Builds JobParameters by reflection, using the constructor with the most parameters. The
     * first int gets the job id, later ints get 0, booleans false and longs 0L, and every other
     * type stays null. Example: for types (int, Bundle, boolean) the arguments become (jobId,
     * null, false).
     */
    static JobParameters params(int jobId) throws Exception {
        Constructor<?> c = null;
        for (Constructor<?> k : JobParameters.class.getDeclaredConstructors()) {
            // Ties keep the earlier constructor, since only a strictly larger parameter count
            // replaces it.
            if (c == null || k.getParameterCount() > c.getParameterCount()) {
                c = k;
            }
        }
        Class<?>[] types = c.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                // Only the first int parameter receives the job id; the flag makes every later int
                // 0.
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        // Needed because the chosen constructor may not be public.
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void clientServicesInitializeTheCore() throws Exception {
        CspClientJobService job = Robolectric.setupService(CspClientJobService.class);
        // onStartJob returning true means the work goes on after the call returns. The loop
        // therefore polls for jobFinished up to 200 times at 50 ms each, ten seconds in all.
        assertTrue(job.onStartJob(params(185)));
        for (int i = 0; i < 200 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
        // The job must finish without asking to be rescheduled, and the core must then report
        // itself initialized.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(CspInitializer.getInstance(app).getInitializedStatus());

        // The intent service and the scheduled-task receiver are then run as well, and the core
        // must still report itself initialized.
        Robolectric.setupService(CSPClientService.class).onHandleIntent(new Intent());
        app.sendBroadcast(new Intent().setClass(app, CspScheduledTaskManager.class));
        ShadowLooper.idleMainLooper();
        assertTrue(CspInitializer.getInstance(app).getInitializedStatus());
    }

    @Test
    public void periodicJobSchedulesItsNextRun() throws Exception {
        Robolectric.setupService(CspJobServicePeriodic.class).onStartJob(params(198));
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits up to 100 polls of 50 ms, five seconds, for the job to leave a pending job under
        // the same id 198.
        for (int i = 0; i < 100 && js.getPendingJob(198) == null; i++) {
            Thread.sleep(50);
        }
        JobInfo next = js.getPendingJob(198);
        assertEquals(CspJobServicePeriodic.class.getName(), next.getService().getClassName());
    }

    @Test
    public void periodicJobBringsThePolicyChangedOnTheServiceToTheSettings() throws Exception {
        StartedApp.start(app);
        BrandingPrefs branding = BrandingPrefs.getInstance(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        String carrier = branding.getCarrierId();
        String plans = store.getPurchasePlansJson();
        // Changes the policy the app will fetch. The finally block restores the values read just
        // before, so later tests see the original policy.
        StartedApp.changePolicy("carrier_id", "periodic_carrier", "Plans", "[{\"PlanID\":\"periodic_plan\"}]");
        try {
            // Starting the periodic job alone must carry the new carrier id into BrandingPrefs and
            // the new plans into PolicyPreferenceStore.
            Robolectric.setupService(CspJobServicePeriodic.class).onStartJob(params(198));
            VpnLogin.idleUntil(() -> "periodic_carrier".equals(branding.getCarrierId())
                    && store.getPurchasePlansJson().contains("periodic_plan"));
        } finally {
            StartedApp.changePolicy("carrier_id", carrier, "Plans", plans);
        }
    }

    @Test
    public void periodicJobUploadsTheReportedEventsAndSendsTheContextData() throws Exception {
        String clientId = StartedApp.start(app);
        // Reported through CoreAPI before the job runs. The job must upload it, so its message
        // text appears in what StartedApp records for this client.
        CoreAPI.SERVICES.reportEvent(CspClientManager.getClient(), "{\"event\":{\"applicationid\":\"YOUR_CSP_APP_ID\","
                + "\"eventtype\":\"tracking\",\"event_data\":{\"message\":\"protect tapped\"}}}");
        Robolectric.setupService(CspJobServicePeriodic.class).onStartJob(params(198));
        // Both the event upload and a datacollection upload must arrive. The recorded text must
        // also show the json event format and a WIFI network type.
        VpnLogin.idleUntil(() -> StartedApp.recorded(clientId).contains("protect tapped")
                && StartedApp.recorded(clientId).contains("\"trigger\":\"datacollection\""));
        String recorded = StartedApp.recorded(clientId);
        assertTrue(recorded, recorded.contains("\"csp-eventformat\":\"json\"") && recorded.contains("\"network_type\":\"WIFI\""));
    }

    @Test
    public void contextDataTakesTheRouterIdFromTheNextServerWhenOneIsDown() throws Exception {
        // Port 0 lets the system pick a free port for a local server that answers /ids.js with a
        // script setting router_id.
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.createContext("/ids.js", exchange -> {
            byte[] body = "var router_id = \"router-17\";".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        router.start();
        try {
            app.getSharedPreferences("csp_servers", Context.MODE_PRIVATE).edit().putString("shp_router",
                    "http://127.0.0.1:1/;http://127.0.0.1:" + router.getAddress().getPort() + "/").commit();
            assertEquals("router-17", new CspSHPContextDataClient(app).getRouterId("home-network"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            router.stop(0);
        }
    }

    @Test
    public void alarmIsHandedToTheSchedulerServiceAndUnknownJobsAreNotKept() throws Exception {
        // The broadcast carries the scheduler type and task id 7. The receiver must start
        // SchedulerIntentService with that id unchanged, and the -1 default makes a missing extra
        // fail the check.
        app.sendBroadcast(new Intent().setClass(app, SchedulerBroadcastReceiver.class)
                .putExtra("type", "com.zenrivio.csp.libs.intent.action.SCHEDULER").putExtra("alarm.task.id", 7));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulerIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("alarm.task.id", -1));

        // For id 7 the job service must return false from onStartJob, which tells the system that
        // no work is still running for it.
        assertFalse(Robolectric.setupService(CspSchedulerJobService.class).onStartJob(params(7)));
    }
}
