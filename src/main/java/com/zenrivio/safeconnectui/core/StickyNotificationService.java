/*
 * Keeps an ongoing notification up as a foreground service, lets notification actions start or
 * stop the VPN, and turns VPN state changes into toasts. onCreate shows the notification,
 * registers an MSCSystemIntentReceiver for shutdown and package broadcasts, and queues
 * initVpnManager on a single-thread executor. onStartCommand also calls initVpnManager, which is
 * synchronized and does its setup only while vpnMgr is null. startVpn and stopVpn set the pending
 * flags that onVpnStateChanged and onStartFailure read to pick a toast. releaseResources, run on
 * destroy or timeout, undoes the setup.
 */
package com.zenrivio.safeconnectui.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.bypassvpn.BypassApp;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import app.activity.ActivityStateTracker;
import vpn.bypass.BypassAppsManager;
import app.logging.LoggerFacade;
import app.network.CaptivePortalCheck;
import app.network.DeviceUtils2;
import systemnotify.SystemNotifier;
import app.ui.ToastUtil;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StickyNotificationService extends Service implements VpnListener {

    private static final String TAG = "StickyNotificationService";
    /**
     * Both createNotificationChannel2 and the notification builder use this id, so the
     * notification posts to the channel created just before it.
     */
    private static final String CHANNEL_ID = "com.zenrivio.safeconnect.android";
    /**
     * Set true only after both filters are registered; unregisterReceiver2 checks it so a repeat
     * unregister is skipped.
     */
    public Boolean receiverRegistered = false;
    public Notification notification;
    public MSCSystemIntentReceiver receiver;
    /**
     * Set true in onCreate and false in onDestroy; the SHOW action rebuilds the notification only
     * while it is false.
     */
    public Boolean serviceRunning = false;
    /**
     * One thread, given only initVpnManager from onCreate; releaseResources shuts it down and
     * nothing resubmits to it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the toast runnables posted from VPN callbacks run on the main
     * thread whichever thread the callback came on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startVpn and cleared at the next IDLE or CONNECTED state or by onStartFailure; it
     * tells onVpnStateChanged which outcome to toast.
     */
    public boolean vpnStartPending;
    /**
     * Set by stopVpn and by onStartFailure in the background, and cleared at the next IDLE or
     * CONNECTED state.
     */
    public boolean vpnStopPending;
    public NotificationManager notificationManager;
    /**
     * Null until initVpnManager assigns it, which is why onStartCommand calls initVpnManager
     * before using it.
     */
    public VpnConnectionManager vpnMgr;

    /**
     * Called by the system when a foreground service of a time-limited type runs out its
     * allowance. hideNotification stops the service, which leads to onDestroy and a second
     * releaseResources; the receiver flag, the null check and an idempotent shutdownNow keep that
     * repeat harmless.
     */
    @Override
    public void onTimeout(int foregroundServiceType, int timeoutType) {
        super.onTimeout(foregroundServiceType, timeoutType);
        CompositeLogTree.INSTANCE.debug(TAG, "FGS onTimeout triggered. type=" + foregroundServiceType + " reason=" + timeoutType);
        // Perform cleanup steps here
        hideNotification();
        releaseResources();
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManuallyConnected(false);
    }

    /**
     * The startId variant performs the same cleanup and clears the same preference.
     */
    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        CompositeLogTree.INSTANCE.debug(TAG, "FGS onTimeout triggered for startId=" + startId);
        // Perform cleanup steps here
        hideNotification();
        releaseResources();
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManuallyConnected(false);
    }

    /**
     * Checks the app-level notification setting; onStartCommand and startVpn both stop the service
     * when it is off.
     */
    public final boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The notification is shown before the rest of the setup. The receiver is registered once per
     * instance, and the VPN manager is set up off the main thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!serviceRunning)
            showNotification();
        CompositeLogTree.INSTANCE.debug(TAG, "StickyNotificationService onCreate called.");
        serviceRunning = true;
        if (receiver == null)
            registerReceiver2();
        // onStartCommand may call initVpnManager on the main thread before this task runs; the
        // method is synchronized and checks vpnMgr, so setup happens once.
        executor.execute(this::initVpnManager);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CompositeLogTree.INSTANCE.debug(TAG, "FGS onDestroy triggered.");
        serviceRunning = false;
        releaseResources();
    }

    /**
     * START_REDELIVER_INTENT asks the system to recreate the service after it is killed and hand
     * it the last intent again, so a pending action is replayed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CompositeLogTree.INSTANCE.debug(TAG, "StickyNotificationService onStartCommand called with action: " + intent.getAction());

        // Ensure notifications are enabled
        if (!areNotificationsEnabled()) {
            CompositeLogTree.INSTANCE.debug(TAG, "Notifications are disabled. Stopping StickyNotificationService.");
            stopSelf();
            return START_NOT_STICKY;  // Prevent system from restarting it
        }
        // An intent without an action is still kept for redelivery, but it triggers nothing and
        // skips the rescheduling call at the end.
        if (intent.getAction() == null) {
            return START_REDELIVER_INTENT;
        }
        String action = intent.getAction();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "OREO_API_27 onStartCommand action: " + action);
        }

        // An action can arrive before the executor has run initVpnManager.
        initVpnManager();
        // Each action is compared with the action string MSCIntents builds for the matching
        // constant, so the strings are defined in one place.
        if (action.equals(MSCIntents.STICKY_NOTIFICATION_SHOW.toIntent(getApplicationContext()).getAction())) {
            if (!serviceRunning)
                showNotification();
        } else if (action.equals(MSCIntents.STICKY_NOTIFICATION_HIDE.toIntent(getApplicationContext()).getAction())) {
            hideNotification();
        } else if (action.equals(MSCIntents.STICKY_NOTIFICATION_START_VPN.toIntent(getApplicationContext()).getAction())) {
            // Start is accepted only from IDLE or ERROR and stop only from CONNECTED; a tap in any
            // other state is ignored.
            if (vpnMgr.getVpnStateName().equals("IDLE") || vpnMgr.getVpnStateName().equals("ERROR")) {
                ToastUtil.makeText(getApplicationContext(), getString(R.string.toast_sticky_vpn_connecting, getString(R.string.app_name_short)), Toast.LENGTH_SHORT).show();
                checkInternetAndStartVpn();
            }
        } else if (action.equals(MSCIntents.STICKY_NOTIFICATION_STOP_VPN.toIntent(getApplicationContext()).getAction())) {
            if (vpnMgr.getVpnStateName().equals("CONNECTED")) {
                stopVpn();
            }
        }
        // Reached after every action with a non-null string, including unrecognized ones.
        StickyNotificationUtils.scheduleRescheduling(this);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        CompositeLogTree.INSTANCE.debug(TAG, "FGS onTaskRemoved triggered.");
    }

    /**
     * Fetched lazily and cached, so the system service is looked up once per instance.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Builds the ongoing notification whose tap broadcasts the START_ACTIVITY action to
     * MSCIntentReceiver, then promotes the service to the foreground with it. Request code 1 with
     * FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and refresh its contents.
     */
    public final void showNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), MSCIntentReceiver.class);
        notificationIntent.setAction(MSCIntents.STICKY_NOTIFICATION_START_ACTIVITY.toIntent(getApplicationContext()).getAction());

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From S on, every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, notificationIntent, flags);

        // The channel is created before building, since a notification built with a channel id
        // needs that channel to exist in order to be shown.
        createNotificationChannel2();

        String title = getString(R.string.protect_your_data_and_privacy);

        Notification n = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_msc_notification_icon)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .build();

        notification = n;
        // FLAG_ONLY_ALERT_ONCE makes a repost with the same id update silently instead of alerting
        // again.
        n.flags = n.flags | Notification.FLAG_ONLY_ALERT_ONCE;

        // Uses SystemNotifier's default id, and releaseResources cancels by this same id.
        int notificationId = SystemNotifier.defaultNotificationId;

        // From Q, the foreground type is passed explicitly and must match the type the service
        // declares, here data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(notificationId, notification);
        }

        getNotificationManager().notify(notificationId, notification);

        CompositeLogTree.INSTANCE.debug(TAG, "Sticky notification shown to user");
    }


    /**
     * Removes the foreground notification and stops the service; stopSelf leads to onDestroy,
     * which runs releaseResources. Exceptions are logged and not rethrown.
     */
    private void hideNotification() {
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.error(TAG, "exception occurred " + e.getMessage());
        }

    }

    /**
     * Both filters feed one receiver instance on the application context, and that receiver's
     * handleIntent does the work. From API 34, runtime receivers must state an export flag; a
     * not-exported receiver still gets these system broadcasts.
     */
    public final void registerReceiver2() {
        receiver = new MSCSystemIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        // Package broadcasts carry a package: URI, so they need a filter of their own with that
        // scheme; the shutdown actions carry no data and would not match it.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        for (IntentFilter filter : new IntentFilter[]{intentFilter, packageFilter}) {
            if (Build.VERSION.SDK_INT > 33) {
                getApplicationContext().registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(receiver, filter);
            }
        }
        // Set only after both registerReceiver calls return; if one throws, the flag stays false.
        receiverRegistered = true;
    }

    /**
     * One unregister call removes the receiver for both of its filters. The finally block clears
     * the flag and field even when unregister throws, so a repeat call does nothing.
     */
    public final void unregisterReceiver2() {
        if (receiverRegistered) {
            if (receiver != null) {
                try {
                    // The receiver was registered on the application context
                    getApplicationContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    CompositeLogTree.INSTANCE.error(TAG, "Receiver already unregistered: " + e.getMessage());
                } finally {
                    receiverRegistered = false;
                    receiver = null;
                }
            }
        }
    }

    /**
     * The importance is raised to HIGH before creation, so a new channel gets HIGH rather than the
     * constructor's DEFAULT. For an id that already exists, the system keeps most of the existing
     * settings.
     */
    public void createNotificationChannel2() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Safe Connect Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // Ensure visibility on lock screen
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Cleanup order: cancel the notification, stop rescheduling, drop the state and SDK listeners,
     * unregister the receiver, then stop the executor. shutdownNow interrupts initVpnManager if it
     * is still running.
     */
    public final void releaseResources() {
        // Cancel the existing sticky notification
        getNotificationManager().cancel(SystemNotifier.defaultNotificationId);

        StickyNotificationUtils.cancelRescheduling();
        // Unregister listeners
        if (vpnMgr != null) {
            // Skipped when initVpnManager never ran or failed before assigning vpnMgr.
            vpnMgr.removeVpnStateListener(this);
            vpnMgr.removeVpnSdkListener(this);
        }

        unregisterReceiver2();

        // Clean up executor
        try {
            // shutdownNow also discards an initVpnManager task still waiting in the queue.
            executor.shutdownNow();
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.error(TAG, "initExecutor shutdown error: " + e.getMessage());
        }

        CompositeLogTree.INSTANCE.debug(TAG, "initExecutor shutdown complete.");
    }


    @Override
    public void onTrafficUpdate(long txBytes, long rxBytes) {

    }

    @Override
    public void onVpnConnected(String serverName) {

    }

    @Override
    public void onVpnStopped() {

    }

    @Override
    public void onVpnError(ErrorCode errorCode) {

    }

    /**
     * Acts only while the app is in the background: it posts the error toast and switches the
     * pending flags to stop. A following IDLE state then shows the turned-off toast rather than
     * another start error.
     */
    @Override
    public void onStartFailure(ErrorCode errorCode) {
        if (ActivityStateTracker.isAppInBackground()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeText(getApplicationContext(), getString(R.string.toast_sticky_vpn_start_error), Toast.LENGTH_SHORT).show();
                }
            });
            vpnStartPending = false;
            vpnStopPending = true;
        }
    }

    @Override
    public void onStopFailure(ErrorCode errorCode) {

    }

    /**
     * Toasts only when the sticky-notification setting is on; when it is off, the pending flags
     * are left set. Example: after startVpn, CONNECTED clears the flag and shows turned-on if the
     * app is backgrounded, and IDLE shows the start error. After stopVpn, IDLE shows turned-off
     * and CONNECTED shows the stop error. Any other state, or neither flag set, shows nothing.
     */
    @Override
    public void onVpnStateChanged(String vpnState) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "onVPNStateChanged vpnState: " + vpnState);
        }
        boolean isManuallyConnected = PolicyPreferenceStore.getInstance(getApplicationContext()).isStickyNotificationOn();
        //Show a Toast only if manually connected via Sticky Notification
        if (isManuallyConnected) {
            if (vpnState.equalsIgnoreCase("IDLE")) {
                // VPN disconnected
                if (vpnStopPending) {
                    vpnStopPending = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText(getApplicationContext(), getString(R.string.toast_sticky_vpn_turned_off), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (vpnStartPending) {
                    // Was trying to connect but VPN disconnected => connection error
                    vpnStartPending = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText(getApplicationContext(), R.string.toast_sticky_vpn_start_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (vpnState.equalsIgnoreCase("CONNECTED")) {
                // VPN just connected
                if (vpnStartPending) {
                    vpnStartPending = false;
                    if (ActivityStateTracker.isAppInBackground())
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getApplicationContext();
                                int toastStringId = R.string.toast_sticky_vpn_turned_on;
                                ToastUtil.makeText(context, getString(toastStringId, getString(R.string.app_name_short)), Toast.LENGTH_SHORT).show();
                            }
                        });
                } else if (vpnStopPending) {
                    // Was trying to disconnect but VPN stayed connected => stop error
                    vpnStopPending = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText(getApplicationContext(), R.string.toast_sticky_vpn_stop_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCountryListUpdated(List<VpnCountry> serverList) {

    }

    @Override
    public void onPurchaseComplete(String result) {

    }

    @Override
    public void onPurchaseFailure(ErrorCode errorCode) {

    }

    @Override
    public void onPlanStatusUpdate(long remaining, long totalAllotted, boolean zeroRating) {

    }

    @Override
    public void onPlanStatusFailure(ErrorCode errorCode) {

    }

    @Override
    public void onCountryListFailure(ErrorCode errorCode) {

    }

    /**
     * Two checks come before starting: device network availability, then a captive-portal probe
     * whose listener decides. A true captive result shows the no-internet toast; a false one calls
     * startVpn.
     */
    public final void checkInternetAndStartVpn() {
        //Before starting check if the internet is accessible
        if (DeviceUtils2.isNetworkAvailable(getApplicationContext())) {
            CaptivePortalCheck.getInstance(getApplicationContext()).checkWithListener(new CaptivePortalCheck.CaptivePortalListener() {
                @Override
                public void onResult(boolean captiveMode) {
                    if (captiveMode) {
                        // No internet access, show toast
                        ToastUtil.makeText(getApplicationContext(), R.string.popup_no_internet_text, Toast.LENGTH_SHORT).show();
                    } else {
                        // Internet is accessible, proceed to start VPN
                        startVpn();
                    }
                }
            });
        } else {
            ToastUtil.makeText(getApplicationContext(), R.string.popup_no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the start as pending before calling the manager so the state callbacks can attribute
     * the outcome, and passes the current bypass package names along. A stored location that is
     * non-empty and not the dropdown's default label selects startVpnInCountry; otherwise plain
     * startVpn is used.
     */
    public final void startVpn() {
        if (!areNotificationsEnabled()) {
            CompositeLogTree.INSTANCE.debug(TAG, "Notifications are disabled. Stopping StickyNotificationService.");
            stopSelf();  // Stop the service immediately
            return;
        }
        vpnStartPending = true;
        vpnStopPending = false;
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManualState(true);

        HashMap<String, BypassApp> packageMap = BypassAppsManager.fetchBypassAppsMap(getApplicationContext());
        ArrayList<String> bypassApps = new ArrayList<String>(packageMap.keySet());
        String location = PolicyPreferenceStore.getInstance(getApplicationContext()).getCurrentVpnLocation();
        if (!location.isEmpty() && !location.equalsIgnoreCase(getApplicationContext().getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default))) {
            {
                vpnMgr.startVpnInCountry(location, bypassApps);
            }
        } else {
            vpnMgr.startVpn(bypassApps);
        }
    }

    /**
     * Requests the stop, then marks it pending so the following IDLE or CONNECTED state produces
     * the matching toast, and records the manual-stop preferences.
     */
    public final void stopVpn() {
        vpnMgr.stopVpn();
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManuallyConnected(false);
        vpnStartPending = false;
        vpnStopPending = true;
        if (ActivityStateTracker.isAppInBackground())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeText(getApplicationContext(), R.string.toast_sticky_vpn_disconnecting, Toast.LENGTH_SHORT).show();
                }
            });
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManualState(false);
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManualDisconnected(true);
        PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManuallyStopped(1);
    }

    /**
     * Synchronized so the executor task and onStartCommand cannot both create and register; once
     * vpnMgr is set, later calls only log. The service registers as both SDK and state listener,
     * which releaseResources reverses.
     */
    public final synchronized void initVpnManager() {
        try {
            CompositeLogTree.INSTANCE.debug(TAG, "Initializing VPNConnectionMgr in StickyNotificationService. in background thread: " + Thread.currentThread().getName());
            if (vpnMgr == null) {
                vpnMgr = VpnConnectionManager.getInstance(getApplicationContext());
                vpnMgr.addVpnSdkListener(this);
                vpnMgr.addVpnStateListener(this);
                vpnMgr.selectServerGroup(1);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so neither the executor thread nor
            // onStartCommand is interrupted by a failed setup.
            CompositeLogTree.INSTANCE.error(TAG, "Error initializing VPNConnectionMgr: " + e.getMessage());
        }
    }
}
