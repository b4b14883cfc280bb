package com.google.firebase.sessions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.android.gms.common.util.ProcessUtils

object f0_2 {

    /**
     * Gets the application processes that are running on the device, filtered by the UID of the
     * application.
     *
     * @param context The application context.
     * @return A list of process details for the application processes running on the device.
     */
    fun a(context: Context): List<ProcessDetails> {
        val uid = context.applicationInfo.uid
        val defaultProcess = context.applicationInfo.processName
        // A failed cast or a null process list both yield an empty list, not an error.
        val runningAppProcesses =
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.runningAppProcesses ?: emptyList()

        // Keeps only processes running under this app's UID.
        return runningAppProcesses
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                ProcessDetails(
                    processName = it.processName,
                    pid = it.pid,
                    importance = it.importance,
                    isDefaultProcess = it.processName == defaultProcess
                )
            }
    }

    /**
     * Gets the current process details.
     *
     * @param context The application context.
     * @return The current process details.
     */
    fun b(context: Context): ProcessDetails {
        val pid = Process.myPid()
        // Used when the current pid is absent from the list; importance 0 and isDefaultProcess
        // false are assumed, not measured.
        return a(context).firstOrNull { it.pid == pid }
            ?: ProcessDetails(
                processName = c(),
                pid = pid,
                importance = 0,
                isDefaultProcess = false
            )
    }

    /**
     * Gets the name of the current process.
     *
     * @return The name of the current process.
     */
    fun c(): String {
        // Strictly greater, so API 33 itself takes the getProcessName path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            return Process.myProcessName()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null name falls through to ProcessUtils.
            Application.getProcessName()?.let {
                return it
            }
        }
        ProcessUtils.getMyProcessName()?.let {
            return it
        }
        // Empty string when no source yields a name.
        return ""
    }
}
