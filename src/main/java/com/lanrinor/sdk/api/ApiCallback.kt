/*
 * Callback contract through which user info, country lists, data usage, analytics, authentication,
 * VPN connection, permission and error outcomes are delivered. Only onConnectableIp and
 * onConnectableSelected have empty default bodies, so implementers must override every other
 * method.
 */
package com.lanrinor.sdk.api

import com.lanrinor.sdk.model.AnalyticEvent
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.DataUsageExtendedModel
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.model.UserInfo

interface ApiCallback {

    /**
     * Call when user data is returned
     */
    fun onUserInfo(userInfo: UserInfo)

    /**
     * The throwable may be null, so implementations must handle a failure reported without a
     * cause.
     */
    fun onNetworkError(throwable: Throwable?)

    /**
     * Call when authentication succeeds.
     */
    fun onAuthSuccess()

    fun onConnectableIp(connectableIp: String) {}

    fun onConnectableSelected(connectableId: Int) {}

    fun onVpnConnected()

    fun onPermissionDenied()

    /**
     * Call when the country list is returned
     */
    fun onCountryListResponse(countries: List<Country?>?)

    fun onReachError(throwable: Throwable?)

    fun onDataUsageResponse(response: DataUsageResponse?)
    fun onDataUsageExtendedModel(response: DataUsageExtendedModel?)
    fun onAnalyticsSent(analyticEvent: AnalyticEvent?)
    fun onPlanChangeRequested()
}
