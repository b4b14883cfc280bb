/*
 * Receives the result of a service logout and, when relogin is set, signs in again. After a
 * successful logout it schedules a ReconnectRunnable 3 seconds later. After a failure with code
 * 1002 or 1006 it calls login() at once, without reconnecting.
 */
package app.vpn4;

import android.os.Handler;
import android.util.Log;

import com.zenrivio.android.vpn.exception.LogoutException;
import com.zenrivio.android.vpn.result.callback.LogoutCallback;

import app.logging.LoggerFacade;

public class LogoutHandler implements LogoutCallback {
    public final VpnConnectionManager manager;
    public final boolean relogin;
    public final boolean reconnect;

    public LogoutHandler(VpnConnectionManager manager, boolean relogin, boolean reconnect) {
        this.manager = manager;
        this.relogin = relogin;
        this.reconnect = reconnect;
    }

    @Override
    public void failure(LogoutException e) {
        if (LoggerFacade.isLoggable("VPNConnectionMgr", Log.ERROR)) {
            LoggerFacade.error("VPNConnectionMgr", "VPNCM, Logout failed: " + e.toString());
        }
        int errorCode = e.getErrorCode();
        // Any other failure code is only logged, even when relogin is set.
        if (errorCode == 1002 || errorCode == 1006) {
            if (relogin) {
                manager.login();
            }
        }
    }

    @Override
    public void success(String s) {
        if (relogin) {
            // A Handler made without an explicit Looper binds to the calling thread's Looper, so
            // the delayed reconnect runs on the thread that delivered this callback.
            Handler handler = new Handler();
            handler.postDelayed(new ReconnectRunnable(this),3000);
        }
    }
}
