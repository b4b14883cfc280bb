package app.troubleshooting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
        for (int i = 0; i < 100 && names == null; i++) {
            Thread.sleep(50);
            for (String path : Uploads.received.keySet()) {
                if (path.endsWith(".zip")) {
                    names = Uploads.received.get(path);
                }
            }
        }
        assertTrue(names != null && !names.isEmpty());
        for (int i = 0; i < 100 && new File(TroubleshootingLogger.getLogDirPath(context)).exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(new File(TroubleshootingLogger.getLogDirPath(context)).exists());
    }
}
