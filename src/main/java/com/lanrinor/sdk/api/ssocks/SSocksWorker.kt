/*
 * Runs as a CoroutineWorker that starts a native executable from the app's native library
 * directory as a separate process. Server, key, bind address, port, cipher and timeout come from
 * input data as command-line options. The server host is resolved through DoH.dns, with one
 * address picked at random. If the process is still alive 250 ms after launch, the work succeeds
 * and returns that IP; an early exit fails with its exit code, and any exception fails with code
 * 999. getForegroundInfo supplies the notification shown when the work runs in the foreground.
 */
package com.lanrinor.sdk.api.ssocks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.Data
import com.lanrinor.sdk.R
import com.lanrinor.sdk.api.doh.DoH
import com.lanrinor.sdk.client.TBLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class SSocksWorker(private val context: Context, params: WorkerParameters) :
  CoroutineWorker(context, params) {
  companion object {
    const val TAG = "SSocksWorker"

    const val IP = "ip"
    const val CODE = "code"

    private const val SSOCKS_NOTIF_CHANNEL = "com.lanrinor.sdk"
    private const val SSOCKS_ID = 9

    private const val START_TIMEOUT = 250L
    private const val IS_RUNNING = 12345
  }

  /**
   * Runs on the IO dispatcher, so the sleep blocks an IO thread instead of the worker's coroutine.
   */
  private fun codeAsync(process: Process) = GlobalScope.async(Dispatchers.IO) {
    // Waits briefly, then returns the exit code, or IS_RUNNING if the process has not exited.
    Thread.sleep(START_TIMEOUT)
    try {
      // exitValue does not wait; it throws IllegalThreadStateException while the process is alive,
      // and the catch turns that into the sentinel.
      process.exitValue()
    } catch (e: IllegalThreadStateException) {
      // still running
      IS_RUNNING
    }
  }

  override suspend fun doWork(): Result {
    TBLog.d(TAG, "started")

    try {
      val lib = context.applicationInfo.nativeLibraryDir + "/" + inputData.getString(SSocks.FILENAME)

      // Stays null when ss_host is absent. If the lookup yields no addresses, random() throws and
      // the outer catch turns that into code 999.
      val ip = inputData.getString(SSocks.SS_HOST)?.let { DoH.dns.lookup(it).random().hostAddress }

      // ProcessBuilder.start throws NullPointerException if any element is null, such as a missing
      // input key, which also ends in code 999.
      val cmd = arrayOf(
        lib,
        "-s", ip,
        "-p", inputData.getString(SSocks.SS_PORT),
        "-k", inputData.getString(SSocks.SS_KEY),
        "-b", inputData.getString(SSocks.LOCAL_HOST),
        "-l", inputData.getString(SSocks.LOCAL_PORT),
        "-m", inputData.getString(SSocks.ENCRYPTION),
        "-t", inputData.getString(SSocks.LOCAL_TIMEOUT),
        "-u"
      )

      // Nothing here waits on or destroys the process, so it outlives doWork.
      val process = ProcessBuilder(*cmd).start()

      // For example, an exit with status 1 within 250 ms gives Failure code 1.
      return when (val r = codeAsync(process).await()) {
        IS_RUNNING -> {
          TBLog.d(TAG, "Running on IP: $ip")
          Result.success(Data.Builder().putString(IP, ip).build())
        }
        else -> {
          TBLog.d(TAG, "Completed too quickly")
          Result.failure(Data.Builder().putInt(CODE, r).build())
        }
      }
    } catch (e: Exception) {
      TBLog.d(TAG, "Worker Exception")
      return Result.failure(Data.Builder().putInt(CODE, 999).build())
    }
  }

  override suspend fun getForegroundInfo(): ForegroundInfo {
    // The channel must exist before a notification can be posted to it on API 26 and above.
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    manager?.createNotificationChannel(
      NotificationChannel(
        SSOCKS_NOTIF_CHANNEL,
        context.getString(R.string.app_name),
        NotificationManager.IMPORTANCE_DEFAULT))

    val notification = NotificationCompat.Builder(context, SSOCKS_NOTIF_CHANNEL)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setContentTitle(context.getString(R.string.ssocks_notif))
      .setContentText(context.getString(R.string.ssocks_notif_desc))
      .setSubText(context.getString(R.string.ssocks_notif_desc))
      .setSmallIcon(R.drawable.ic_vpn_default)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .build()

    // The notification is shown under id 9.
    return ForegroundInfo(SSOCKS_ID, notification)
  }
}
