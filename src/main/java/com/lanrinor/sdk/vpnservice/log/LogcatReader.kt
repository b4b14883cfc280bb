/*
 * Streams the device log to a subclass one line at a time. start clears all logcat buffers, runs
 * logcat with timestamps, and hands each line to process until stop sets STOPPED or the output
 * ends. On every exit the logcat process is destroyed and the state is set to STOPPED.
 */
package com.lanrinor.sdk.vpnservice.log

import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

abstract class LogcatReader constructor(
    private val scope: CoroutineScope,
    val onError: (type: ErrorType) -> Unit
) {

    enum class State {
        STARTED,
        STOPPED
    }

    enum class ErrorType {
        HANDSHAKE_RETRY_LIMIT_REACHED
    }

    /**
     * The state is checked before each line, so stop takes effect only when the next line arrives,
     * and a quiet log keeps the read blocked.
     */
    var state = State.STOPPED
        private set

    open suspend fun start() {
        this@LogcatReader.state = State.STARTED
        var logcat: Process? = null
        try {
            // Clearing first means that only lines logged after this call reach process.
            Runtime.getRuntime().exec("logcat -b all -c")
            val process = Runtime.getRuntime().exec("logcat -v time")
            logcat = process
            process.inputStream.bufferedReader().useLines { lines ->
                for (msg in lines) {
                    if (this@LogcatReader.state == State.STOPPED) return@useLines
                    process(msg)
                }
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed. Cancellation, which on the JVM includes
            // coroutine cancellation, and any other error alike leave the reader STOPPED.
            Log.e(TAG, "Error reading logcat", e)
            // A cancellation marks the reader as stopped
            if (e is CancellationException) {
                state = State.STOPPED
            }
        } finally {
            // Destroying the child process ends its output so it does not outlive the read loop.
            logcat?.destroy()
            state = State.STOPPED
        }
    }

    /**
     * Called from start, in order, for each line, and start waits for each call to finish before
     * it reads the next line.
     */
    abstract suspend fun process(msg: String)

    open fun stop() {
        state = State.STOPPED
    }

    private fun readLogs(callback: (msg: String) -> Unit) {
        try {
            Runtime.getRuntime().exec("logcat -b all -c")
            val process = Runtime.getRuntime().exec("logcat -v time")
            BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).use { reader ->
                reader.lineSequence().forEach { msg ->
                    if (state == State.STOPPED) return
                    callback(msg)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error reading logcat", e)
            // A cancellation marks the reader as stopped
            if (e is CancellationException) {
                state = State.STOPPED
            }
        }
    }

    companion object {
        private const val TAG = "LogcatReader"
    }
}
