/*
 * Drives the first step of a plan-status request started by VpnManager.fetchPlanStatus. On the
 * user-info reply it records the unlimited flag and the data limit in the RemainingTraffic. It
 * then asks the client for data usage with a DataUsageCallbackAdapter, which reads this adapter's
 * fields to complete the result. The GetPlanStatusCallback gets success only from that later step,
 * while errors at either step surface as GetPlanStatusException.
 */
package app.vpn3;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.exception.GetPlanStatusException;
import com.zenrivio.android.vpn.exception.SDKException;
import com.zenrivio.android.vpn.result.callback.GetPlanStatusCallback;
import com.zenrivio.android.vpn.result.data.RemainingTraffic;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;

import java.util.List;

/**
 * Converts VpnClient {@link PolarCallback} callbacks to a {@link GetPlanStatusCallback}.
 * <p>
 * To get the full plan status, the user info is fetched first and then the data usage per device.
 */
public class PlanStatusCallbackAdapter implements PolarCallback {

    public final GetPlanStatusCallback callback;
    /**
     * Created empty for each request by fetchPlanStatus and shared with the
     * DataUsageCallbackAdapter, which completes it and returns it.
     */
    public final RemainingTraffic remainingTraffic;
    public final VpnManager vpnManager;

    public PlanStatusCallbackAdapter(VpnManager vpnManager, RemainingTraffic remainingTraffic, GetPlanStatusCallback callback) {
        this.vpnManager = vpnManager;
        this.remainingTraffic = remainingTraffic;
        this.callback = callback;
    }


    @Override
    public void onNetworkError(Throwable cause) {
        if (callback != null) {
            callback.failure(new GetPlanStatusException(vpnManager.mapNetworkErrorFor(cause)));
        }
    }

    @Override
    public void onReachError(Throwable cause) {
        if (callback != null) {
            callback.failure(new GetPlanStatusException(vpnManager.mapApiErrorFor(cause)));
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
        // Same handling as in DataUsageCallbackAdapter: the request fails first, then a login with
        // the stored token starts with no callback, so nothing retries the plan status.
        if (callback != null) {
            callback.failure(new GetPlanStatusException(new SDKException(1066)));
        }
        // Attempt re-login with the stored credentials
        vpnManager.login(vpnManager.getAccessToken(),
                vpnManager.getEmail(),
                null);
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
        // The limit is stored whatever the unlimited flag says; the data-usage step decides
        // whether to subtract usage from it.
        remainingTraffic.setResult(userInfo.isDataUnlimited());
        remainingTraffic.setTrafficLimit(userInfo.getDataLimitBytes());
        vpnManager.client.getDataUsage(new DataUsageCallbackAdapter(this));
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
