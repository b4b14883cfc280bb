/*
 * Callbacks through which VpnConnectionManager reports results to the app: country list, plan
 * status, purchase, traffic, state, errors, stop and start outcomes.
 */
package app.vpn4;

import com.zenrivio.android.vpnmanager.ErrorCode;

import java.util.List;

public interface VpnListener {

    void onCountryListUpdated(List<VpnCountry> countries);

    void onCountryListFailure(ErrorCode errorCode);

    void onPlanStatusUpdate(long used, long remaining, boolean isUnlimited);

    void onPlanStatusFailure(ErrorCode errorCode);

    void onPurchaseComplete(String result);

    void onPurchaseFailure(ErrorCode errorCode);

    /**
     * VpnConnectionManager passes the service's bytesOut as upload and bytesIn as download.
     */
    void onTrafficUpdate(long upload, long download);

    void onVpnStateChanged(String state);

    void onVpnError(ErrorCode code);

    void onVpnStopped();

    void onStopFailure(ErrorCode errorCode);

    void onVpnConnected(String country);

    void onStartFailure(ErrorCode errorCode);
}
