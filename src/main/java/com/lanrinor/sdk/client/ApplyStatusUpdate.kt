/*
 * Turns each VpnConnectionStatus into client state changes and callback calls. It clears the
 * certificate-retry flag on success and evicts pooled connections on connecting, disconnect or
 * error. It also starts the permission activity when permission is needed.
 */
package com.lanrinor.sdk.client

import android.util.Log

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.view.PolarCallback
import com.lanrinor.sdk.view.VpnPermissionActivity

internal fun PolarbearVpnClient.applyStatusUpdate(cb: PolarCallback, status: VpnConnectionStatus) {
  when (status) {
    VpnConnectionStatus.CONNECTED -> {
      // Resetting applyCert lets a later CERT_VERIFY_FAIL fetch a fresh certificate once more
      // before erroring.
      connectionSpec.applyCert = false
      if (connectFastest) {
        // With connectFastest set, success is reported as the selected connectable instead of
        // onVpnConnected, and currentConnectableId must be non-null here or the !! throws.
        cb.onConnectableSelected(currentConnectableId!!)
      } else {
        cb.onVpnConnected()
      }
    }
    VpnConnectionStatus.CONNECTING, VpnConnectionStatus.DISCONNECTED -> {
      connectionPool.evictAll()
    }
    VpnConnectionStatus.CERT_VERIFY_FAIL -> {
      // First failure: fetch a fresh certificate and retry; a second failure is reported as an error
      if (!connectionSpec.applyCert) {
        connectionSpec.applyCert = true
        getOpenvpnCert(cb)
      } else {
        connectionSpec.applyCert = false
        connectionPool.evictAll()
        dispatchError(Exception("Certificate verification failed after retrying with a new certificate"), cb)
      }
    }
    VpnConnectionStatus.NEEDS_VPN_PERMISSION -> {
      // The receiver gets this callback before the activity starts, so it holds it when the
      // permission result arrives.
      permissionReceiver.callback = cb
      VpnPermissionActivity.startVpnPermissionActivity(context, permissionReceiver)
      cb.onNeedsVpnPermission()
    }
    VpnConnectionStatus.AUTHENTICATION_FAILURE -> {
      // Stored authentication is cleared before onTokenExpired is reported.
      clearAuthentication()
      cb.onTokenExpired()
    }
    VpnConnectionStatus.ERROR -> {
      connectionPool.evictAll()
    }
    else -> {
      Log.d("PolarClient", "VpnConnectionStatus: unexpected status -> $status")
    }
  }
}
