/*
 * Extension on a connection-status flow collector that takes a Throwable argument.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus

import kotlinx.coroutines.flow.FlowCollector

internal fun FlowCollector<VpnConnectionStatus>.handleSetHoldError(e: Throwable) {}
