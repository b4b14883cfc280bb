/*
 * Intent actions that WGVpnObserver sends to WireguardService.
 */
package com.lanrinor.sdk.vpnservice

const val WG_ACTION_CONNECT = "wireguard_action_connect"

const val WG_ACTION_DISCONNECT = "wireguard_action_disconnect"
