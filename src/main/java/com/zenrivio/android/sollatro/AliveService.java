/*
 * A keep-alive service whose life follows the lock state reported by
 * SollaTroManagerDelegate.isLocked. It stops itself on creation when no lock is held, and when
 * destroyed while a lock is still held it schedules its own restart. Foreground state comes from
 * static fields. onStartCommand reads foregroundNotification and foregroundId under the class
 * lock, and only when stateVersion differs from the version this instance last applied.
 */
package com.zenrivio.android.sollatro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.zenrivio.android.debug.CompositeLogTree;

import java.util.concurrent.atomic.AtomicInteger;

public class AliveService extends Service {

    /**
     * Compared with lastVersion in onStartCommand; when the values differ, the instance re-reads
     * the foreground fields.
     */
    public static final AtomicInteger stateVersion = new AtomicInteger();

    public static Notification foregroundNotification;
    public static int foregroundId;
    public static volatile Intent serviceIntent;

    public int lastVersion;

    public static PendingIntent createPendingIntent (Context context) {
        Intent intent = getServiceIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        return pi;
    }

    /**
     * Caches the Intent built on the first call; later calls return that same object whatever
     * Context they pass.
     */
    public static Intent getServiceIntent(Context context) {
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, AliveService.class);
        }
        return serviceIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        SollaTroManagerDelegate manager = new SollaTroManagerDelegate(this);
        if (!manager.isLocked()) {
            CompositeLogTree.INSTANCE.debug("AliveService", "Started, but no alive lock is held.");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SollaTroManagerDelegate manager = new SollaTroManagerDelegate(this);
        if (manager.isLocked()) {
            CompositeLogTree.INSTANCE.debug("AliveService", "Destroyed, but still holing alive locks.");
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, so the restart runs 500 ms later, or at
            // the next wake-up if the device is asleep.
            am.set(AlarmManager.ELAPSED_REALTIME, 500+SystemClock.elapsedRealtime(), createPendingIntent(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // lastVersion starts at 0, so a fresh instance applies foreground state only once
        // stateVersion has moved away from 0.
        if (lastVersion != stateVersion.get()) {
            lastVersion = stateVersion.get();
            Notification notification;
            int id;
            // The id and notification are read together under the class lock, so the pair used
            // below comes from a single read.
            synchronized (AliveService.class) {
                id = foregroundId;
                notification = foregroundNotification;
            }
            // A null notification takes the service out of the foreground and removes its
            // notification.
            if (notification != null) {
                startForeground(id, notification);
            } else {
                stopForeground(true);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
