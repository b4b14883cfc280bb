package com.lanrinor.sdk.view

import android.app.Activity
import android.os.Bundle
import com.lanrinor.sdk.client.VpnClient
import com.lanrinor.sdk.client.VpnClientBuilder
import com.lanrinor.sdk.model.UserInfo

/** BaseVpnActivity is a boilerplate Activity wrapper around the [VpnClient] for subclasses who want
 * to implement their own business logic, data handling, and/or user interface. */
abstract class BaseVpnActivity : Activity(), PolarCallback {

    /**
     * Assigned in onCreate; reading it before onCreate runs throws
     * UninitializedPropertyAccessException, so getClient must not be called earlier.
     */
    lateinit var builder: VpnClientBuilder
    /**
     * Set only by getClient; each call replaces the previous client.
     */
    private lateinit var client: VpnClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // javaClass here is the concrete subclass, not BaseVpnActivity, so the builder is given
        // the subclass.
        builder = VpnClientBuilder(this)
            .setConfigActivity(this.javaClass)
    }

    /** Provides the custom partner name, hostname, and a V-argument of optional SPKI pin(s) for
     * this [VpnClient] to use in connecting to its backend.
     *
     * Hostname should be just the domain name.
     *
     * Partner name should be unique to your app, but not URI/URL format, just A-Za-z.
     *
     * Pins should be the SPKIs generated from your own PKI infrastructure to enable SSL pinning.
     *
     * To generate the SPKI, you'll need a PEM export of your public cert, available at the URL
     * you're using, and then use
     *
     * openssl x509 -in MY_PEM_FILE.pem -noout -pubkey | openssl pkey -pubin -outform der | openssl dgst -sha256 -binary | openssl enc -base64
     *
     * to generate the SPKI pin.
     *
     * @param hostname to use, no wrapping "http://" or "/api", just a hostname like "example.com"
     * @param spkiPins SPKI pins matching your public cert in PEM format.
     * @param partnerName unique username to append to all API requests
     * @return a [VpnClient]
     */
    fun getClient(partnerName: String, hostname: String, vararg spkiPins: String) : VpnClient {
        if (partnerName.contains("://")) {
            throw IllegalArgumentException(
                "Partner name cannot be URL/URI, please use A-Za-z"
            )
        }
        // Every call reuses the same builder, so hostname and pins from a later call overwrite
        // those of an earlier one.
        client = builder
            .setHostname(hostname, *spkiPins)
            .setPartnerName(partnerName)
            .build()
        return client
    }

    override fun onNeedsVpnPermission() { /* Empty implementation, ok to not override. */ }
    /**
     * Forwards to PolarCallback's default, which delegates to ApiCallback.
     */
    override fun onConnectableSelected(index: Int) { super.onConnectableSelected(index) }
    override fun onConnectableIp(connectableIp: String) { super.onConnectableIp(connectableIp) }
    override fun onPlanChangeRequested() { /* Empty implementation, ok to not override. */ }
    override fun onUserInfo(userInfo: UserInfo) { /* Empty implementation, ok to not override. */ }
}
