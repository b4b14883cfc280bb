/*
 * Receives the VPN permission result and tells the callback only when the result code is not
 * RESULT_OK.
 */
package com.lanrinor.sdk.client

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import com.lanrinor.sdk.view.PermissionResultReceiver
import com.lanrinor.sdk.view.PolarCallback

class PrepareVpnResultReceiver(
    private val cb: PolarCallback,
    handler: Handler
) : PermissionResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        TBLog.d("PolarClient", "Received result from VpnPermissionActivity: $resultCode")
        // Any code other than RESULT_OK, including RESULT_CANCELED, counts as denial, and
        // RESULT_OK triggers no callback here.
        if (resultCode != Activity.RESULT_OK) {
            // ie. user denied permission
            cb.onPermissionDenied()
        }
    }
}
