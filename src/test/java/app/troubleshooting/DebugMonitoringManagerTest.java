/*
 * Starts and stops a troubleshooting log session through DebugMonitoringManager, with one line
 * logged in between. It then polls Uploads.received, keyed by upload path, for a .zip entry whose
 * first name ends in .log.
 */
package app.troubleshooting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.logging.LoggerFacade;
import standin.StandInServer;
import standin.Uploads;

@RunWith(RobolectricTestRunner.class)
public class DebugMonitoringManagerTest {

    @Test
    public void stoppedSessionIsZippedAndUploaded() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DebugMonitoringManager manager = DebugMonitoringManager.getInstance(context);
        manager.startLogging();
        assertTrue(TroubleshootingLogger.isTSLoggingInProgress());
        LoggerFacade.debug("DebugMonitoringManagerTest", "a line for the session log");

        manager.stopLogging();
        assertFalse(TroubleshootingLogger.isTSLoggingInProgress());
        List<String> names = null;
        // Checks every 50 ms, up to 200 times (10 s), because the zip is uploaded asynchronously.
        for (int i = 0; i < 200 && names == null; i++) {
            Thread.sleep(50);
            for (String path : Uploads.received.keySet()) {
                // The last matching .zip path wins if there are several.
                if (path.endsWith(".zip")) {
                    names = Uploads.received.get(path);
                }
            }
        }
        assertTrue(names != null && names.get(0).endsWith(".log"));
    }
}
