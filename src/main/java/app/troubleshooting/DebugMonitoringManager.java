/*
 * Runs a troubleshooting log session. startLogging sets logDir and starts file logging; except on
 * first-time start, it also starts a logcat process writing adbLogs.log. stopLogging ends both
 * and, when file logging was active, zips the log directory and uploads the archive; the upload
 * result arrives in onEvent, which deletes the directory. logDir is only assigned in startLogging,
 * so deleting, zipping and uploading expect that call first. stopRequested and logProcess are
 * shared with a background launch and are only touched under this object's lock.
 */
package app.troubleshooting;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import concurrent.ThreadUtils;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.network.FileUtils;
import app.ui.ToastUtil;
import app.vpn4.VpnConnectionManager;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.safeconnect.framework.BaseApplication;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.registration.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DebugMonitoringManager implements UploadListener {

    private static final String TAG = "DebugMonitoringManager";

    public File logDir;
    public File logFile; // used if adb logging enabled.

    /**
     * Double-checked singleton; volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    public static volatile DebugMonitoringManager instance = null;
    public Process logProcess;
    /**
     * Gate for logcat capture. When false, enableAdbLogging does nothing and stopLogging skips the
     * process teardown.
     */
    public boolean enabled = true;
    /**
     * Set by stopLogging and cleared by startAdbLogging. A logcat launch that completes after a
     * stop checks it and destroys its own process.
     */
    private boolean stopRequested = false;

    public Context context;

    public DebugMonitoringManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DebugMonitoringManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DebugMonitoringManager.class) {
                // Only the first call's context is used; later calls get the same instance
                // whatever context they pass.
                if (instance == null) {
                    instance = new DebugMonitoringManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onEvent(int event, String err) {
        // Every upload callback, whatever its event code or error, removes the local logs.
        deleteLogs();
    }

    public final void startAdbLogging() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, logging ADB logs to files...");
        }
        synchronized (this) {
            // Cleared before scheduling, so a stop from an earlier session cannot kill this new
            // launch.
            stopRequested = false;
        }
        BackgroundWorker.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // logcat -f makes logcat itself write to the log file until the process is
                    // destroyed.
                    Process process = Runtime.getRuntime().exec("logcat -f " + logFile);
                    synchronized (DebugMonitoringManager.this) {
                        // If stopLogging ran while exec was still starting, logProcess was null at
                        // that time, so the new process is destroyed here instead of kept.
                        if (stopRequested) {
                            process.destroy();
                        } else {
                            logProcess = process;
                        }
                    }
                } catch (IOException e) {
                    LoggerFacade.error(TAG, "TSDL, got error in reading adb logs", e);
                }
            }
        });
    }

    public void deleteLogs() {
        // Contents go first because File.delete only removes an empty directory; the result of the
        // final delete is only logged.
        FileUtils.deleteRecursively(logDir);
        boolean deleted = logDir.delete();
        if (!deleted) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "TSDL, could not delete the log file dir " + logDir);
            }
        } else {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "TSDL, deleted log file dir " + logDir);
            }
        }
    }

    public void enableAdbLogging() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, enabling the ADB logging to files...");
        }
        if (enabled) {
            VpnConnectionManager.getInstance(context).setLoggingEnabled(true);
            // logFile must be set before startAdbLogging, whose background command reads it.
            logFile = new File(TroubleshootingLogger.getLogDirPath(context), "adbLogs.log");
            startAdbLogging();
        } else {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "TSDL, ADB logging to files is disabled...");
            }
        }
    }

    public final String createZipName() {
        // Example: a device model ABC gives ABC.zip. The name is stored so that sendLogsToServer
        // reads back the same name.
        String zipName = Build.MODEL + ".zip";
        PolicyPreferenceStore.getInstance(context).setTsLogZipFileName(zipName);
        return zipName;
    }

    public void sendLogsToServer() {
        String zipName = PolicyPreferenceStore
                .getInstance(context).getTsLogZipFileName();
        File fileToSend = new File(logDir, zipName);
        // Local path of the archive in the troubleshooting log directory, the same directory
        // zipAndUploadLogs wrote it to.
        String destLogFile = TroubleshootingLogger.getLogDirPath(context)
                + File.separator + zipName;
        // The upload path joins the getMscAffId value, the platform name and the zip name with the
        // file separator.
        String filePath = PolicyPreferenceStore.getInstance(context).getMscAffId()
                + File.separator + DeviceUtils2.getPlatformName(context)
                + File.separator + zipName;
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, send log files to server, file = "
                    + destLogFile  + ", size = " + fileToSend.length() + ", upload path = " + filePath);
        }

        // Registering this as the listener routes the upload result to onEvent, which deletes the
        // logs.
        LogUploader.setListener(this);
        LogUploader.upload(destLogFile, filePath);
    }

    public void startLogging() {
        logDir = new File(TroubleshootingLogger.getLogDirPath(context));
        // logcat capture and its VPN logging switch are skipped on first-time start; stopLogging
        // uses the same check when turning VPN logging off.
        if (!PolicyPreferenceStore.getInstance(context).isFirstTimeStart()) {
            enableAdbLogging();
        }
        TroubleshootingLogger.startFileLogging(context);
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, start logging SC logs...");
        }
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, important for troubleshooting -> provisioning ID = " +
                    PolicyPreferenceStore.getInstance(context).getUserProvisioningId() +
                    " and CSP client ID = " + PolicyPreferenceStore.getInstance(context).getCspClientId());
        }
        BaseApplication.initFirebaseAuth(context);
    }

    public void stopLogging() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, stop logging...");
        }
        if (!PolicyPreferenceStore.getInstance(context).isFirstTimeStart()) {
            VpnConnectionManager.getInstance(context).setLoggingEnabled(false);
        }
        if (enabled) {
            // Under the lock, a running process is destroyed, and stopRequested makes a launch
            // still in progress destroy its own process.
            synchronized (this) {
                stopRequested = true;
                if (logProcess != null) {
                    logProcess.destroy();
                }
            }
        }
        if (TroubleshootingLogger.isTSLoggingInProgress()) {
            TroubleshootingLogger.stopFileLogging();
            // The toast is posted to the UI thread, while packageLogs continues on the calling
            // thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeText(context, R.string.toast_troubleshooting_stopped, Toast.LENGTH_LONG).show();
                }
            });
            packageLogs();
        }
    }

    public void zipAndUploadLogs() {
        try {
            String zipName = createZipName();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "TSDL, creating zip file: " + zipName);
            }
            String savePath = logDir.getAbsolutePath();
            // The archive is written inside logDir itself, which is why .zip files found there are
            // skipped below.
            FileOutputStream fos = new FileOutputStream(new File(savePath, zipName));
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos));

            File configFile = new File(savePath + File.separator + "branding", "config_info.txt");
            if (configFile.exists()) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "TSDL, found config file: " + configFile.getAbsolutePath());
                }
                addFileToZip(zipOutputStream, configFile);
            }

            File[] files = logDir.listFiles();
            if (files != null) {
                // Only the top level of logDir is listed, and every name ending in .zip is
                // skipped, not only the archive being written.
                for (File file : files) {
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "TSDL, found the log file: " + file.getAbsolutePath());
                    }
                    // the archive being written must not be added to itself
                    if (file.getAbsolutePath().endsWith(".zip")) {
                        LoggerFacade.debug(TAG, "TSDL, found the zip file itself, ignore...");
                        continue;
                    }
                    addFileToZip(zipOutputStream, file);
                }
            }
            // Closing the stream writes the zip's central directory. An exception anywhere above
            // deletes the logs and skips the upload.
            zipOutputStream.close();
        } catch (Exception e) {
            LoggerFacade.error(TAG, "TSDL, got error in zipping the log file, remove log files", e);
            deleteLogs();
            return;
        }
        // send the log files to the server
        try {
            // An upload that throws here also clears the logs; otherwise onEvent does so when the
            // uploader reports back.
            sendLogsToServer();
        } catch (Exception e) {
            LoggerFacade.error(TAG, "TSDL, got error in sending log files to server, remove log files", e);
            deleteLogs();
        }
    }

    public final void addFileToZip(ZipOutputStream zos, File file) {
        BufferedInputStream origin = null;
        int size = 2048; // 2KB inputstream buffer size for zip
        byte[] data = new byte[size];
        try {
            // Errors are caught here, so an unreadable entry is logged and zipping goes on with
            // the remaining files.
            FileInputStream fi = new FileInputStream(file);
            origin = new BufferedInputStream(fi, size);
            ZipEntry entry = new ZipEntry(file.getName());
            zos.putNextEntry(entry);

            int count = 0;
            while ((count = origin.read(data, 0, size)) != -1) {
                zos.write(data, 0, count);
            }

        } catch (Exception e) {
            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "TSDL, zipFile(" + file.getAbsolutePath() + ")", e);
            }
        } finally {
            // The input stream is closed even after a failure; the zip stream stays open for the
            // caller.
            if (origin != null) {
                try {
                    origin.close();
                } catch (Exception e) {
                    LoggerFacade.error(TAG, "TSDL, Exception in closing the inputStream " + e.getMessage());
                }
            }
        }
    }

    public void packageLogs() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, zipping the log files...");
        }
        zipAndUploadLogs();
    }
}
