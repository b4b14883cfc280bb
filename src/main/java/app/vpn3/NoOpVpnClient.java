/*
 * Implements VpnClient2 without doing anything: every void method is empty, and the queries return
 * fixed values. The version is an empty string, isConnected and isLoggedIn are false, and
 * getVpnState returns null. No callback or listener passed in is ever called, so callers that wait
 * for login, start or stop results never get a reply. The constructor ignores its context.
 */
package app.vpn3;

import android.content.Context;

import androidx.annotation.NonNull;

import app.vpn2.VpnClient2;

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

public class NoOpVpnClient implements VpnClient2 {

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public void fetchCountryList(CountryListCallback countryListcallback) {

    }

    @Override
    public void setRetryCount(int count) {

    }

    @Override
    public void initialize(@NonNull Context context, boolean b, Class vpnConfigurationClazz) {

    }

    @Override
    public void login(String username, String password, LoginCallback loginCallback) {

    }

    @Override
    public void getPlanStatus(GetPlanStatusCallback getPlanStatusCallback) {

    }

    @Override
    public void startVpn(List<String> instructions, StartVPNCallback listener) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void stopVpn(StopVPNCallback stopVPNCallback) {

    }

    @Override
    public void startVpnForCountry(String country, List<String> instructions, StartVPNCallback listener) {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {

    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void addStateListener(VpnStateListener vpnStateListener) {

    }

    @Override
    public void startVpnForServers(List<String> currentServerMap, StartVPNCallback startVPNCallback) {

    }

    /**
     * Callers must handle a null state, since no VPNState object is ever created.
     */
    @Override
    public VPNState getVpnState() {
        return null;
    }

    @Override
    public void purchasePlan(String planId, PurchaseCallback purchaseCallback) {

    }

    @Override
    public void updateLoggingEnabled(boolean b) {

    }

    public NoOpVpnClient(@NonNull Context context) {
    }
}
