/*
 * Contract for a VPN client: setup and logging, account login and logout, plan purchase and
 * status, country lists, and starting and stopping tunnels. Operations that take a callback report
 * through it, while isConnected, isLoggedIn, getVersion and getVpnState return directly.
 */
package app.vpn2;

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

import java.util.List;

public interface VpnClient2 {
    void startVpn(List<String> countries, StartVPNCallback startVPNCallback);
    void setRetryCount(int retryCount);
    /**
     * Targets one named country, with fallbackCountries as alternatives.
     */
    void startVpnForCountry(String connectToCountry, List<String> fallbackCountries, StartVPNCallback startVPNCallback);
    /**
     * Targets servers by IP address rather than by country.
     */
    void startVpnForServers(List<String> ipAddresses, StartVPNCallback vpnCallback);
    void stopVpn(StopVPNCallback stopVPNCallback);

    void reset();
    void updateLoggingEnabled(boolean enabled);
    /**
     * Takes the application Context, the initial logging flag and an Activity class.
     */
    void initialize(@NonNull Context appContext, boolean enableLogging, Class<? extends Activity> activity);

    void purchasePlan(String priserId, PurchaseCallback purchaseCallback);
    boolean isConnected();
    void fetchCountryList(CountryListCallback countriesListCallback);


    void login(String homePno, String password, LoginCallback loginCallback);
    boolean isLoggedIn();
    void logout(LogoutCallback logoutCallback);
    /**
     * Adds a VpnStateListener; getVpnState returns the current VPNState on demand.
     */
    void addStateListener(VpnStateListener vpnStateListeners);

    String getVersion();
    VPNState getVpnState();
    void getPlanStatus(GetPlanStatusCallback getPlanStatusCallback);
}
