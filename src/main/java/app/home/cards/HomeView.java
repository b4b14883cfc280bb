/*
 * Screen operations that HomeFragmentPresenter drives: network line, location, protection button,
 * VPN state, data usage, dialogs, country list and progress.
 */
package app.home.cards;

import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnectui.home.homefragment.VpnConnectionState;

import java.util.List;

import app.vpn4.VpnCountry;

public interface HomeView {
    void updateNetworkStatus(String networkName, boolean isTrusted, boolean isVPNEnabled);
    void showLocation(String location);
    void updateProtectionButton(boolean isEnabled, boolean isConnected,String text);
    void showVpnState(VpnConnectionState vpnState, String countryCode);
    /**
     * protectedData is the first value and remainingData the second. The presenter clamps
     * remainingData at zero.
     */
    void updateDataUsage(double protectedData, double remainingData);
    void showPermissionRequest();
    void showCountryError(ErrorCode errorCode);
    void showCountries(List<VpnCountry> countries);
    void setProgressVisible(boolean isVisible);
    void showDialog(VPNDialogItem item);
    void showVpnLocation(String location);
}
