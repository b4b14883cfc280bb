package com.lanrinor.sdk.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.ResultReceiver
import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.client.TBLog

/** Used to call [prepareVpnService] and hide the callback overridden in
 *  [Activity.onActivityResult] from the rest of the application.
 * Use [startVpnPermissionActivity] to launch it. */
internal class VpnPermissionActivity : Activity() {

    companion object {
        private const val TAG = "VpnPermissionActivity"
        private const val KEY_RECEIVER = "KEY_RECEIVER"
        /**
         * Checked in onActivityResult; a result with any other request code is reported as
         * cancelled.
         */
        private const val VPN_PERMISSION_CODE = 7824

        /** See comments on [VpnService.prepare]
         * @param context to prepare. */
        fun prepareVpnService(context: Context): Intent? = VpnService.prepare(context)

        /** Starts the [VpnPermissionActivity], passes along the [ResultReceiver].
         * @param context to launch from.
         * @param permissionReceiver receives the result of [prepareVpnService] */
        fun startVpnPermissionActivity(
            context: Context,
            permissionReceiver: PermissionResultReceiver?
        ) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service
            // or application context.
            context.startActivity(
                Intent(context, VpnPermissionActivity::class.java)
                    .putExtra(KEY_RECEIVER, permissionReceiver)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun finish() {
        super.finish()
        // Zero animations so closing this screen shows no transition.
        overridePendingTransition(0, 0)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Read from the launching intent; null when startVpnPermissionActivity was given a null
        // receiver.
        val receiver: ResultReceiver? = intent.getParcelableExtra(KEY_RECEIVER)
        if (receiver == null) {
            PolarAnalyticsController.endOfUserAuthorizationStep(false)
            TBLog.e(TAG, "ResultReceiver is null, thus no Activity result can be sent.")
        } else {
            // Only a matching request code together with RESULT_OK counts as granted; anything
            // else is sent as RESULT_CANCELED.
            when (requestCode == VPN_PERMISSION_CODE && resultCode == RESULT_OK) {
                true -> {
                    PolarAnalyticsController.endOfUserAuthorizationStep(true)
                    receiver.send(RESULT_OK, Bundle())
                }
                false -> {
                    PolarAnalyticsController.endOfUserAuthorizationStep(false)
                    receiver.send(RESULT_CANCELED, Bundle())
                }
            }
        }
        // Finishes on every path, including when no receiver was passed.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PolarAnalyticsController.endOfSdkStep()
        // VpnService.prepare returns null when consent was already given; then no permission
        // screen is started and the grant is reported at once.
        prepareVpnService(this)?.let {
            startActivityForResult(it, VPN_PERMISSION_CODE)
        } ?: onActivityResult(VPN_PERMISSION_CODE, RESULT_OK, null)
    }
}
