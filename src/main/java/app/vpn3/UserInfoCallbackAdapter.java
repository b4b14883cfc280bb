/*
 * Completes a login after authentication has succeeded by turning the client's user-info reply
 * into the User handed to the LoginCallback. That callback belongs to the AuthCallbackAdapter that
 * created this adapter. The User carries the access token passed to login and a Subscriber with
 * the manager's carrier id. An unlimited-data account also gets a single purchase of type "full"
 * stamped with the current time. Errors are mapped into LoginException the same way as in the
 * authentication step.
 */
package app.vpn3;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.exception.LoginException;
import com.zenrivio.android.vpn.result.callback.LoginCallback;
import com.zenrivio.android.vpn.result.data.Purchase;
import com.zenrivio.android.vpn.result.data.Subscriber;
import com.zenrivio.android.vpn.result.data.User;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converts VpnClient {@link PolarCallback} callbacks to a {@link LoginCallback}.
 */
public class UserInfoCallbackAdapter implements PolarCallback {

    /**
     * Supplies the access token, the manager and the possibly null login callback; this adapter
     * keeps no state of its own.
     */
    public final AuthCallbackAdapter authAdapter;

    public UserInfoCallbackAdapter(AuthCallbackAdapter authAdapter) {
        this.authAdapter = authAdapter;
    }

    @Override
    public void onNetworkError(Throwable cause) {
        if (authAdapter.callback != null) {
            authAdapter.callback.failure(new LoginException(authAdapter.vpnManager.mapNetworkErrorFor(cause)));
        }
    }

    @Override
    public void onReachError(Throwable cause) {
        if (authAdapter.callback != null) {
            authAdapter.callback.failure(new LoginException(authAdapter.vpnManager.mapApiErrorFor(cause)));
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

    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        User user = new User();
        user.setAccessToken(authAdapter.accessToken);
        Subscriber subscriber = new Subscriber();
        // This is the carrierId field read in initialize, not the carrierID argument given to
        // login.
        subscriber.setCarrierId(authAdapter.vpnManager.carrierId);
        // Accounts with a data limit get no purchase list set on their subscriber.
        if (userInfo.isDataUnlimited()) {
            Purchase purchase = new Purchase();
            purchase.setType("full");
            // The check time is the current epoch time in milliseconds.
            purchase.setCheckTime(new Date().getTime());
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            subscriber.setPurchases(purchases);
        }
        user.setSubscriber(subscriber);
        if (authAdapter.callback != null) {
            authAdapter.callback.success(user);
        }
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
