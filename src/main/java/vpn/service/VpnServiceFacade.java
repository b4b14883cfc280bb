/*
 * Declares the VPN operations a client calls: login, logout and plan purchase, country and
 * plan-status lookups, three ways of starting the tunnel, stopping it, and reading or observing
 * its state. Most operations report their results through the callback object passed in instead of
 * a return value. isConnected, isLoggedIn and getVpnState return their answers directly.
 * addStateListener registers a listener for state changes. It extends ServiceFacade, so
 * implementations also provide whatever that type declares.
 */
package vpn.service;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.result.callback.CountryListCallback;
import com.zenrivio.android.vpn.result.callback.GetPlanStatusCallback;
import com.zenrivio.android.vpn.result.callback.LoginCallback;
import com.zenrivio.android.vpn.result.callback.LogoutCallback;
import com.zenrivio.android.vpn.result.callback.PurchaseCallback;
import com.zenrivio.android.vpn.result.callback.StartVPNCallback;
import com.zenrivio.android.vpn.result.callback.StopVPNCallback;
import com.zenrivio.android.vpn.result.data.VPNState;
import com.zenrivio.android.vpn.result.listener.VpnStateListener;
import com.zenrivio.security.ServiceFacade;

import java.util.List;

public interface VpnServiceFacade extends ServiceFacade {
    void login(String email, String password, final LoginCallback loginCallback);

    void logout(final LogoutCallback logoutCallback);

    void reset();

    void getCountryList(final CountryListCallback callback);

    void getPlanStatus(final GetPlanStatusCallback getPlanStatusCallback);

    void startVpn(List<String> idList, StartVPNCallback startVPNCallback);

    /**
     * Takes one app identifier alongside the id list; how the two are combined is left to the
     * implementation.
     */
    void startVpnExcluding(String appId, List<String> idList, StartVPNCallback startVPNCallback);

    void startVpnForApps(List<String> idList, StartVPNCallback startVPNCallback);

    void stopVpn(final StopVPNCallback stopVPNCallback);

    boolean isConnected();

    /**
     * The mode is a plain int, and the interface defines no allowed values for it.
     */
    void setMode(int mode);

    void updateLoggingEnabled(boolean isEnableCrumbs);

    void startVpnActivity(@NonNull Context mContext, boolean isCSVViewer, Class<? extends Activity> activityClazz);

    boolean isLoggedIn();

    void purchasePlan(String planId, int trialDays, String utm, final PurchaseCallback purchaseCallback);

     void addStateListener(final VpnStateListener vpnStateListener);

    VPNState getVpnState();
}
