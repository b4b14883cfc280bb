/*
 * Finishes a plan-status request after PlanStatusCallbackAdapter has recorded the plan limit. It
 * takes the client's per-device data-usage reply, picks the entry for this device, and fills the
 * shared RemainingTraffic with used bytes, remaining bytes and up/down counts before handing it to
 * the GetPlanStatusCallback. It holds no state of its own: the callback, the manager and the
 * RemainingTraffic all come from the PlanStatusCallbackAdapter that created it. Errors are mapped
 * by VpnManager into GetPlanStatusException.
 */
package app.vpn3;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.exception.GetPlanStatusException;
import com.zenrivio.android.vpn.exception.SDKException;
import com.zenrivio.android.vpn.result.callback.GetPlanStatusCallback;
import com.zenrivio.android.vpn.result.data.TrafficStats;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UsageTrackedDevice;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;

import java.util.List;

/**
 * Converts VpnClient {@link PolarCallback} callbacks to a {@link GetPlanStatusCallback}.
 */
public class DataUsageCallbackAdapter implements PolarCallback {

    /**
     * Source of the callback, the manager and the RemainingTraffic that already holds the values
     * set in PlanStatusCallbackAdapter.onUserInfo.
     */
    public final PlanStatusCallbackAdapter planStatusAdapter;

    public DataUsageCallbackAdapter(PlanStatusCallbackAdapter planStatusAdapter) {
        this.planStatusAdapter = planStatusAdapter;
    }

    @Override
    public void onNetworkError(Throwable cause) {
        if (planStatusAdapter.callback != null) {
            planStatusAdapter.callback.failure(new GetPlanStatusException(planStatusAdapter.vpnManager.mapNetworkErrorFor(cause)));
        }
    }

    @Override
    public void onReachError(Throwable cause) {
        if (planStatusAdapter.callback != null) {
            planStatusAdapter.callback.failure(new GetPlanStatusException(planStatusAdapter.vpnManager.mapApiErrorFor(cause)));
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
        // The failure is reported before the login call, and the login's result is not awaited, so
        // the caller must request the plan status again.
        if (planStatusAdapter.callback != null) {
            planStatusAdapter.callback.failure(new GetPlanStatusException(new SDKException(1066)));
        }
        // Attempt re-login with the stored credentials
        planStatusAdapter.vpnManager.login(planStatusAdapter.vpnManager.getAccessToken(),
                planStatusAdapter.vpnManager.getEmail(),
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

    }

    @Override
    public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {
        // All four stay 0 when no device entry matches the stored device id. The caller then gets
        // zero usage and, for a limited plan, the full limit as remaining.
        long trafficUsed = 0, upBytesUsed = 0, downBytesUsed = 0, leftTraffic = 0;
        // Only the usage of this device is counted
        for (UsageTrackedDevice usageTrackedDevice : dataUsageResponse.getDevices()) {
            // The stored device id is the one saveToken parsed out of the access token; the first
            // matching entry wins.
            if (planStatusAdapter.vpnManager.getStoredTokenValue().equals(usageTrackedDevice.getDeviceId())) {
                trafficUsed = usageTrackedDevice.getDownBytesUsed() + usageTrackedDevice.getUpBytesUsed();
                upBytesUsed = usageTrackedDevice.getUpBytesUsed();
                downBytesUsed = usageTrackedDevice.getDownBytesUsed();
                break;
            }
        }
        if (!planStatusAdapter.remainingTraffic.isUnlimited())
            leftTraffic = planStatusAdapter.remainingTraffic.getTrafficLimit() - trafficUsed;
        planStatusAdapter.remainingTraffic.setTrafficUsed(trafficUsed);
        planStatusAdapter.remainingTraffic.setTrafficRemaining(leftTraffic);
        planStatusAdapter.remainingTraffic.setTrafficStats(new TrafficStats(downBytesUsed, upBytesUsed));
        if (planStatusAdapter.callback != null)
            planStatusAdapter.callback.success(planStatusAdapter.remainingTraffic);
    }

    @Override
    public void onAnalyticsSent(AnalyticEvent analyticEvent) {

    }

    @Override
    public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

    }
}
