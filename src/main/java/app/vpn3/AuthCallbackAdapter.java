/*
 * Bridges an authentication request on the VPN client to a LoginCallback. Errors are mapped
 * through the VpnManager and reported as LoginException. A successful authentication does not
 * finish the login here. It starts a user-info request whose UserInfoCallbackAdapter reads this
 * adapter's access token, manager and callback to build the User. Every other client event is
 * ignored.
 */
package app.vpn3;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.exception.LoginException;
import com.zenrivio.android.vpn.result.callback.LoginCallback;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;

import java.util.List;

/**
 * Converts VpnClient {@link PolarCallback} callbacks to a {@link LoginCallback}.
 */
public class AuthCallbackAdapter implements PolarCallback {

    /**
     * Kept only so UserInfoCallbackAdapter can put it into the User it returns; it is the
     * subscriber id that was passed to VpnManager.login.
     */
    public final String accessToken;
    /**
     * May be null, as when login is started again after an expired token; every use of it is
     * guarded.
     */
    public final LoginCallback callback;
    public final VpnManager vpnManager;

    public AuthCallbackAdapter(VpnManager vpnManager, String accessToken, LoginCallback callback) {
        this.vpnManager = vpnManager;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public void onNetworkError(Throwable cause) {
        if (callback != null) {
            callback.failure(new LoginException(vpnManager.mapNetworkErrorFor(cause)));
        }
    }

    @Override
    public void onReachError(Throwable cause) {
        if (callback != null) {
            callback.failure(new LoginException(vpnManager.mapApiErrorFor(cause)));
        }
    }

    @Override
    public void onVpnConnected() {

    }

    @Override
    public void onConnectableSelected(int i) {

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public void onNeedsVpnPermission() {

    }

    @Override
    public void onCountryListResponse(List<Country> list) {

    }

    @Override
    public void onConnectableIp(@NonNull String s) {

    }

    @Override
    public void onPlanChangeRequested() {

    }

    @Override
    public void onAuthSuccess() {
        // Fetch the user info to build the logged-in user
        vpnManager.client.getUser(new UserInfoCallbackAdapter(this));
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

    }

    @Override
    public void onAnalyticsSent(AnalyticEvent analyticEvent) {

    }

    @Override
    public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

    }
}
