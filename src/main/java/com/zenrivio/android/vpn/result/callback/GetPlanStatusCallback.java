/*
 * Delivers plan status as RemainingTraffic on success, or a GetPlanStatusException on failure.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.GetPlanStatusException;
import com.zenrivio.android.vpn.result.data.RemainingTraffic;

public interface GetPlanStatusCallback {
    void success(RemainingTraffic remainingTraffic);

    void failure(GetPlanStatusException exception);
}
