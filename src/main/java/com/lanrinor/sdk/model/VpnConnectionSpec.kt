package com.lanrinor.sdk.model

/**
 * Mutable settings holder; maxConnectionAttempts, notificationId and networkInactivityTimeout
 * start at -1 rather than 0, and feature flags start false.
 */
class VpnConnectionSpec {
    /**
     * The name of the notification channel
     */
    var channelName = "VPN"
    /**
     * The default status notifications for the VPN
     */
    val notificationStatuses: MutableList<String> = ArrayList()
    /**
     * The default actions for the VPN notification
     */
    val notificationActions: MutableList<String> = ArrayList()
    /**
     * The id of the notification
     */
    var notificationId: Int = -1
    /**
     * The name of the configuration activity
     */
    var configActivity: String? = null
    /**
     * Whether to use the fallback API
     * DEFAULT: false
     */
    var useFallbackApi: Boolean = false
    /**
     * Whether logging is enabled.
     * DEFAULT: true
     */
    var loggingEnabled = true

    /**
     * The max number of connection attempts that can happen, before giving up
     */
    var maxConnectionAttempts = -1

    /**
     * The duration of network inactivity while connected
     */
    var networkInactivityTimeout: Long = -1
    /**
     * The names of the whitelisted packages
     * DEFAULT: null
     */
    var whiteListPackages: Set<String>? = null
    /**
     * The connection period.
     */
    var connectionPeriod: Int = 0
    /**
     * An array of DNS IPs.
     * DEFAULT: empty array
     */
    var dnsIps: Array<String> = arrayOf()
    /**
     * The drawable of the VPN notification bar icon.
     */
    var notificationBarIcon: Int = 0
        private set

    /**
     * The certificate to be applied.
     * DEFAULT: empty string
     */
    var cert: String = ""
    /**
     * Indicates whether certificate should be applied for the current VPNConnectionSpecs.
     */
    var applyCert: Boolean = false
    /**
     * Indicates whether client will use single port SOCKS.
     * DEFAULT: false
     */
    var useSsocks: Boolean = false
    /**
     * The broadcast used to notify the client about VPN connection status.
     */
    private var broadcastReceiver: String? = null
        private set
    /**
     * Indicates whether older connection notification will be visible even when user is prompted
     * notification about new connections.
     */
    private var alwaysShowDefaultNotification = false
        private set
    /**
     * Indicates whether ECH should be attempted before TLS connections
     * DEFAULT: false
     */
    var useEch: Boolean = false
    /**
     * Indicates whether traffic obfuscation should be enabled.
     * DEFAULT: false
     */
    var enableObfuscation: Boolean = false

    var enableKillSwitch: Boolean = false

    /**
     * Indicates whether the client should use QUIC tunnels.
     * DEFAULT: false
     */
    var useQuic: Boolean = false

    /**
     * Indicates whether always show default notification is enabled.
     * @return `true` if enabled.
     */
    fun alwaysShowDefaultNotification(): Boolean {
        return alwaysShowDefaultNotification
    }

    /**
     * Enables always Show Default Notification option.
     */
    fun setAlwaysShowDefaultNotification() {
        // One-way switch: this is the only writer, so once set it never returns to false.
        this.alwaysShowDefaultNotification = true
    }

    /**
     * Specify broadcast to receive updates VPN connection status.
     * @param broadcast
     */
    fun setBroadcast(broadcast: String) {
        // Stored as given, with no check on the string; getBroadcastReceiver returns null until
        // this is called.
        this.broadcastReceiver = broadcast
    }

    /**
     * Returns broadcast identifier.
     * @return full broadcast identifier for notifying the client.
     */
    fun getBroadcastReceiver(): String? {
        return broadcastReceiver
    }

    /**
     * Sets the on click action on disconnect prompt in VPN notification.
     * @param actions
     */
    fun setNotificationAction(actions: NotificationAction?) {
        // Clearing first makes each call a replace rather than an append, and a null argument
        // leaves the list empty.
        notificationActions.clear()
        if (actions != null) {
            this.notificationActions.add(actions.promptDisconnect())
        }
    }

    /**
     * Sets new notification statuses which will be updated upon VPN connection status change.
     * @param notifications notification status strings.
     */
    fun setNotificationStatuses(notifications: NotificationStatus) {
        // Insertion order is the index order readers get: 0 initializing, 1 connecting, 2
        // reconnecting, 3 connected, 4 error.
        this.notificationStatuses.clear()
        this.notificationStatuses.add(notifications.initializing())
        this.notificationStatuses.add(notifications.connecting())
        this.notificationStatuses.add(notifications.reconnecting())
        this.notificationStatuses.add(notifications.connected())
        this.notificationStatuses.add(notifications.error())
    }

    companion object {
        private const val TAG = "VpnConnectionSpec"
    }

    interface NotificationStatus {
        fun initializing(): String

        fun connecting(): String

        fun reconnecting(): String

        fun connected(): String

        fun error(): String
    }

    interface NotificationAction {
        fun promptDisconnect(): String
    }
}
