/*
 * Reads connection settings from an asset properties file, picks a local port and builds a SOCKS
 * Proxy aimed at the local host and that port. The same settings are packed as strings into the
 * input of one one-time work request for SSocksWorker, built once per instance. start() enqueues
 * that request as unique work and maps its WorkInfo to SSocksState, storing a reported IP in ip.
 * The init block fills the request input, so it must run before start() enqueues the request.
 */
package com.lanrinor.sdk.api.ssocks

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanrinor.sdk.client.TBLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.util.Properties

/**
 * Instantiates a local client to connect to External lib that allows encrypted HTTP/VPN access
 * to the network
 */
class SSocks(context: Context, private val manager: WorkManager) {
  /**
   * Kotlin runs property initializers from top to bottom, so prop must be loaded before the fields
   * below that read it.
   */
  private val prop = Properties().apply { context.assets.open(PROP_FILE).use { load(it) } }

  var ip = ""

  val proxy: Proxy
  val localhost = prop.getProperty(LOCAL_HOST)
  val localPort: Int =
      try {
        // Port 0 asks the OS for any free port, and use closes the socket as soon as its number is
        // read. If opening fails, the local_port property is used instead; for example, if the OS
        // hands out 45123, both proxy and worker use 45123.
        ServerSocket(0).use { it.localPort }
      } catch (e: IOException) {
        prop.getProperty(LOCAL_PORT).toInt()
      }

  private val host = prop.getProperty(SS_HOST)
  /**
   * A missing or non-numeric property makes construction throw.
   */
  private val port = prop.getProperty(SS_PORT).toInt()
  private val key = prop.getProperty(SS_KEY)
  private val timeout = prop.getProperty(LOCAL_TIMEOUT).toInt()
  private val encryption = prop.getProperty(ENCRYPTION)
  private val filename = prop.getProperty(FILENAME)

  /**
   * Built once, so request.id is fixed and start() always observes this same id.
   */
  private val request =
      OneTimeWorkRequest.Builder(SSocksWorker::class.java)
          .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
          .build()

  init {
    proxy =
        Proxy(
            Proxy.Type.SOCKS,
            InetSocketAddress(
                localhost, localPort))

    // Every value goes in as a string, ports and timeout included, because the worker reads each
    // key back with getString.
    request.workSpec.input =
        Data.Builder()
            .putString(SS_HOST, host)
            .putString(SS_PORT, port.toString())
            .putString(SS_KEY, key)
            .putString(LOCAL_HOST, localhost)
            .putString(LOCAL_PORT, localPort.toString())
            .putString(LOCAL_TIMEOUT, timeout.toString())
            .putString(ENCRYPTION, encryption)
            .putString(FILENAME, filename)
            .build()
  }

  fun start(): LiveData<SSocksState?> {
    TBLog.d(TAG, "Worker started")

    // With KEEP, if unique work named "SSocks" already exists and is not finished, this request is
    // dropped rather than replacing it.
    manager.enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, request)

    // The mapped value is null while the work is queued, blocked or running.
    return Transformations.map(manager.getWorkInfoByIdLiveData(request.id)) {
      TBLog.d(TAG, "Worker state ${it?.state}")

      val data = it?.outputData

      when (it?.state) {
        WorkInfo.State.SUCCEEDED -> {
          TBLog.d(TAG, "Worker succeeded")
          // The IP is also kept in the ip field, and it falls back to an empty string when the
          // output lacks it.
          ip = data?.getString(SSocksWorker.IP) ?: ""
          SSocksState.Success(ip)
        }
        WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
          TBLog.d(TAG, "Worker failed")
          // The default 9 applies when the output has no code key, and 999 applies only when there
          // is no WorkInfo at all.
          SSocksState.Failure(data?.getInt(SSocksWorker.CODE, 9) ?: 999)
        }
        else -> {
          TBLog.d(TAG, "Worker state ${it?.state}")
          null
        }
      }
    }
  }

  companion object {
    private const val TAG = "SSocks"

    private const val PROP_FILE = "ssocks/ssocks.properties"

    /**
     * These keys serve both as property names in the asset file and as Data keys read by
     * SSocksWorker.
     */
    const val SS_HOST = "ss_host"
    const val SS_PORT = "ss_port"
    const val SS_KEY = "ss_key"

    const val LOCAL_HOST = "local_host"
    const val LOCAL_PORT = "local_port"
    const val LOCAL_TIMEOUT = "local_timeout"
    const val ENCRYPTION = "encryption"
    const val FILENAME = "f_name"
  }
}
