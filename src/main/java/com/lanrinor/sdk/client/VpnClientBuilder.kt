/*
 * Collects VPN client settings through chained setters into a VpnConnectionSpec, a
 * PinnedHostCertificateSet and builder fields, then assembles a VpnClient in build. build checks
 * that a hostname with pins, a partner name and a config activity are set. It can pin bundled root
 * certificates for the two fallback gateway hosts, and it configures an ApiServicePriorityQueue
 * with the base service plus each enabled transport. It then picks the VPN connection for the
 * chosen protocol, creates or reuses the client and applies the analytics settings last. The
 * connection and client are cached, so later build calls return the same client.
 */
package com.lanrinor.sdk.client

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context

import androidx.work.WorkManager

import com.lanrinor.sdk.api.ApiConstants
import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.security.PinnedHostCertificateSet
import com.lanrinor.sdk.vpnservice.VpnConnection

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream
import java.security.cert.CertificateFactory
import java.util.Vector
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner

class VpnClientBuilder (context: Context) {
  companion object {
    private val TAG = VpnClientBuilder::class.java.simpleName
  }

  /**
   * Only the application context is stored, so an Activity passed to the constructor is used in
   * init and not kept in this field.
   */
  private val context = context.applicationContext

  private val connectionSpec = VpnConnectionSpec()
  private val hostCertificateBuilder = PinnedHostCertificateSet()

  private var enableAnalytics = true
  private var clientValuesAnalytics: Map<String, Any> = mapOf()
  private var enableOkHttpRequestLogging = false

  private var clientCredential: Credential? = null
  private var hostName: String? = null
  private var partnerName: String? = null
  /**
   * Recreated on every build call; lateinit because it exists only once build has run.
   */
  private lateinit var apiServicePriorityQueue: ApiServicePriorityQueue
  /**
   * Cached across build calls: once set, a later setVpnProtocol no longer changes which connection
   * is used.
   */
  private var manager: VpnConnection? = null
  /**
   * Set by the first build; later builds update only its partner name and analytics instead of
   * creating a new client.
   */
  private var client: VpnClient? = null
  private var token: Credential? = null
  private var vpnProtocol: VpnProtocol = VpnProtocol.OPENVPN
  private var certificateInputStream: InputStream? = null
  private lateinit var socks: SSocks

  /**
   * An Activity passed as context becomes the config activity, so build's config-activity check
   * passes without a separate setConfigActivity call.
   */
  init {
    if (context is Activity) {
      setConfigActivity(context)
    }
  }

  /**
   * Records the runtime class of the given instance, not its declared type; null throws
   * IllegalArgumentException.
   */
  fun <T: Activity> setConfigActivity(activityClass: T?): VpnClientBuilder {
    if (activityClass == null) {
      throw IllegalArgumentException("Config activity class must not be null")
    }
    connectionSpec.configActivity = activityClass::class.java.name
    return this
  }

  fun setConfigActivity(activityClass: Class<out Activity>): VpnClientBuilder {
    connectionSpec.configActivity = activityClass.name
    return this
  }

  fun alwaysShowDefaultNotification(): VpnClientBuilder {
    connectionSpec.setAlwaysShowDefaultNotification()
    return this
  }

  @Throws(IllegalArgumentException::class)
  fun build(): VpnClient {
    // Rejects a null or empty hostname, or fewer than two pins counted for the stored hostname
    // string, before any network objects are built.
    if (this.hostName.isNullOrEmpty() || hostCertificateBuilder.getPinCount(this.hostName!!) < 2) {
      throw IllegalArgumentException(
        "Please provide a hostname and implement certificate pinning using VpnClientBuilder#setHostname. " +
            "At least one backup pin is required."
      )
    }

    if (partnerName.isNullOrEmpty()) {
      throw IllegalArgumentException("Please provide a valid partner name.")
    }

    if (connectionSpec.configActivity == null) {
      throw IllegalArgumentException(
        "Please specify a Launch Activity by using PolarbearClient.Builder#setConfigActivity, " +
            "or by supplying an Activity in the Builder's constructor."
      )
    }

    // Seven PEM assets are chained into one stream so a single generateCertificates call parses
    // them all; a missing asset aborts build with a RuntimeException.
    if (connectionSpec.useFallbackApi) {
      // Pin the bundled root CAs for both fallback API hosts
      val stream: SequenceInputStream
      try {
        val v: Vector<BufferedInputStream> = Vector<BufferedInputStream>()
        context.assets.open("certificates/AmazonRootCA1.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/AmazonRootCA2.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/AmazonRootCA3.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/AmazonRootCA4.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/BaltimoreCyberTrustCA.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/SFSRootCAClass2.pem").let { v.add(BufferedInputStream(it)) }
        context.assets.open("certificates/SFSRootCAG2.pem").let { v.add(BufferedInputStream(it)) }
        stream = SequenceInputStream(v.elements())
      } catch (e: IOException) {
        throw RuntimeException(e)
      }

      try {
        // Each parsed certificate is pinned for both the US and FR gateway hosts; any failure here
        // is only logged and build continues.
        CertificateFactory.getInstance("X.509").generateCertificates(stream)
          .forEach {
            hostCertificateBuilder.add(
              ApiConstants.API_US_GATEWAY_HOST,
              CertificatePinner.pin(it)
            )

            hostCertificateBuilder.add(
              ApiConstants.API_FR_GATEWAY_HOST,
              CertificatePinner.pin(it)
            )
          }
      } catch (ex: Exception) {
        TBLog.e(TAG, ex.localizedMessage)
      }
    }

    // Read on every build and force-unwrapped when a new client is created, so a null credential
    // makes that build throw NullPointerException.
    token = Provider.credential(context)

    // hasCredential tells the client whether the caller supplied its own credential; without one,
    // an in-memory credential is used for the API services.
    val hasCredential = clientCredential != null
    val cred = clientCredential ?: Provider.inMemoryCredential()

    apiServicePriorityQueue = ApiServicePriorityQueue()
    apiServicePriorityQueue.configureBaseApiService(this.hostName!!, cred, hostCertificateBuilder, certificateInputStream, context, enableOkHttpRequestLogging)

    if (connectionSpec.useFallbackApi) {
      apiServicePriorityQueue.enableBlueBear(cred, hostCertificateBuilder, certificateInputStream, context, enableOkHttpRequestLogging)
    }

    if (connectionSpec.useEch) {
      apiServicePriorityQueue.enableEch(this.hostName!!, cred, hostCertificateBuilder, certificateInputStream, context, enableOkHttpRequestLogging)
    }

    // SSocks is created on every build, even with useSsocks off, because the client receives it
    // either way.
    val workManager = WorkManager.getInstance(context)
    socks = SSocks(context, workManager)
    if (connectionSpec.useSsocks) {
      apiServicePriorityQueue.enableSsocks(this.hostName!!, cred, hostCertificateBuilder, certificateInputStream, context, enableOkHttpRequestLogging, socks)
    }

    if (connectionSpec.useQuic) {
      apiServicePriorityQueue.enableQuic(this.hostName!!, cred, hostCertificateBuilder, certificateInputStream, context, enableOkHttpRequestLogging)
    }

    if (manager == null) {
        manager = when (vpnProtocol) {
            VpnProtocol.OPENVPN ->  {
              Provider.vpnConnection(context)
            }
            VpnProtocol.WIREGUARD -> {
              Provider.wgvpnConnection(context)
            }
        }
    }

    // An existing client is reused, keeping its authentication and listeners. Analytics settings
    // are still applied to it below.
    val client = this.client?.also { (it as PolarbearVpnClient).partnerName = partnerName!! } ?: Provider.client(
        context,
        manager!!,
        token!!,
        connectionSpec,
        partnerName!!,
        hasCredential,
        apiServicePriorityQueue,
        socks
    ).also { this.client = it }

    // Runs for both new and reused clients, so the latest enableAnalytics values always take
    // effect.
    client.enableAnalytics(enableAnalytics, clientValuesAnalytics)

    return client
  }

  fun enableAnalytics(enableAnalytics: Boolean, clientValuesAnalytics: Map<String, Any>): VpnClientBuilder {
    this.enableAnalytics = enableAnalytics
    this.clientValuesAnalytics = clientValuesAnalytics
    return this
  }

  fun enableKillSwitch(enableKillSwitch: Boolean): VpnClientBuilder {
    connectionSpec.enableKillSwitch = enableKillSwitch
    return this
  }

  fun enableObfuscation(enableObfuscation: Boolean): VpnClientBuilder {
    connectionSpec.enableObfuscation = enableObfuscation
    return this
  }

  fun enableOkHttpRequestLogging(enableOkHttpRequestLogging: Boolean): VpnClientBuilder {
    this.enableOkHttpRequestLogging = enableOkHttpRequestLogging
    return this
  }

  fun setBundleBroadcastReceiver(broadcastReceiver: Class<out BroadcastReceiver>): VpnClientBuilder {
    val broadcastName: String = broadcastReceiver.name
    connectionSpec.setBroadcast(broadcastName)
    return this
  }

  fun setClientCredential(clientCredential: Credential?): VpnClientBuilder {
    this.clientCredential = clientCredential
    return this
  }

  fun setHostname(hostname: String, vararg spkiPins: String): VpnClientBuilder {
    val finalHostname: String = if (!hostname.contains("/")) { "$hostname/" } else hostname
    this.hostName = finalHostname
    val hostnameWithoutSchema = finalHostname.replace(Regex("^https?://"), "")
    val hostnameAsPinnerArgument = hostnameWithoutSchema.replace(Regex("/$"), "")
    hostCertificateBuilder.add(hostnameAsPinnerArgument, *spkiPins)
    return this
  }

  fun setLoggingEnabled(loggingEnabled: Boolean): VpnClientBuilder {
    connectionSpec.loggingEnabled = loggingEnabled
    return this
  }

  fun setMaximumConnectionAttempts(maximumConnectionAttempts: Int): VpnClientBuilder {
    connectionSpec.maxConnectionAttempts = maximumConnectionAttempts
    return this
  }

  fun setNetworkInactivityTimeout(networkInactivityTimeout: Int, timeUnit: TimeUnit): VpnClientBuilder {
    // Conversion truncates, so 29999 ms becomes 29 s and is rejected, while exactly 30 s passes.
    val convertedTimeout = timeUnit.toSeconds(networkInactivityTimeout.toLong())
    if (convertedTimeout < 30) {
      throw IllegalArgumentException("Timeout must be greater than 30 seconds.")
    }
    connectionSpec.networkInactivityTimeout = convertedTimeout
    return this
  }

  fun setPartnerName(partnerName: String): VpnClientBuilder {
    this.partnerName = partnerName
    return this
  }

  fun setVpnProtocol(vpnProtocol: VpnProtocol,dnsIps: Array<String>): VpnClientBuilder {
    this.vpnProtocol = vpnProtocol
    this.connectionSpec.dnsIps = dnsIps
    return this
  }

  fun useEch(useEch: Boolean): VpnClientBuilder {
    connectionSpec.useEch = useEch
    return this
  }

  fun useFallbackApi(useFallbackApi: Boolean): VpnClientBuilder {
    connectionSpec.useFallbackApi = useFallbackApi
    return this
  }

  fun useQuic(useQuic: Boolean): VpnClientBuilder {
    connectionSpec.useQuic = useQuic
    return this
  }

  fun useSsocks(useSsocks: Boolean): VpnClientBuilder {
    connectionSpec.useSsocks = useSsocks
    return this
  }

  fun withCustomNotification(notificationId: Int): VpnClientBuilder {
    connectionSpec.notificationId = notificationId
    return this
  }

  fun withNotificationAction(actions: VpnConnectionSpec.NotificationAction?): VpnClientBuilder {
    connectionSpec.setNotificationAction(actions)
    return this
  }

  fun withNotificationStatus(messages: VpnConnectionSpec.NotificationStatus?): VpnClientBuilder {
    // A null argument throws NullPointerException here.
    connectionSpec.setNotificationStatuses(messages!!)
    return this
  }

  fun withWhitelistEnabled(whitelistPackageNames: Set<String>): VpnClientBuilder {
    // An empty set only logs a warning and keeps any whitelist already set.
    if (whitelistPackageNames.isEmpty()) {
      TBLog.w(TAG, "Supplied application whitelist of size ${whitelistPackageNames.size}, ignoring")
      return this
    }
    connectionSpec.whiteListPackages = whitelistPackageNames
    return this
  }
}
