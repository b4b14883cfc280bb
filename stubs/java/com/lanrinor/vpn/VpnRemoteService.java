// Stand-in for the VPN engine service (com.lanrinor.vpn.VpnRemoteService) that VpnObserver binds: no tunnel is
// made; it reports the statuses a device engine would through IVpnCallback, a moment apart, as the engine does.
package com.lanrinor.vpn;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanrinor.pub.aidl.IVpnCallback;
import com.lanrinor.pub.aidl.IVpnConnectionManager;
import com.lanrinor.pub.aidl.VpnConnectionStatus;
import com.lanrinor.pub.aidl.VpnServerItem;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VpnRemoteService extends Service {
    private static final String TAG = "VpnRemoteService";
    private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor();
    private IVpnCallback callback;
    private String host;

    private final IVpnConnectionManager.Stub binder = new IVpnConnectionManager.Stub() {
        @Override
        public void startVpn(List<VpnServerItem> servers, String account, Bundle prefs, IVpnCallback cb) {
            callback = cb;
            if (VpnService.prepare(VpnRemoteService.this) != null) {
                report(VpnConnectionStatus.NEEDS_VPN_PERMISSION, 100);
            } else if (account == null || account.isEmpty()) {
                report(VpnConnectionStatus.AUTHENTICATION_FAILURE, 100);
            } else if (servers == null || servers.isEmpty()) {
                report(VpnConnectionStatus.ERROR, 100);
            } else {
                host = servers.get(0).getHost();
                report(VpnConnectionStatus.CONNECTING, 100);
                report(VpnConnectionStatus.CONNECTED, 400);
            }
        }

        @Override
        public void setHold(boolean hold) {
            report(hold ? VpnConnectionStatus.HOLD : VpnConnectionStatus.CONNECTED, 100);
        }

        @Override
        public void stopVpn() {
            host = null;
            report(VpnConnectionStatus.DISCONNECTED, 100);
        }

        @Override
        public void updateLoggingEnabled(boolean enabled) {
        }
    };

    private void report(VpnConnectionStatus status, long delayMs) {
        final IVpnCallback cb = callback;
        if (cb == null) {
            return;
        }
        engine.schedule(() -> {
            try {
                Log.d(TAG, status + (host == null ? "" : " via " + host));
                cb.onStatusUpdate(status.toString());
            } catch (RemoteException e) {
                Log.e(TAG, "status not delivered", e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
