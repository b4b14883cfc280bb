package com.google.firebase.sessions

/**
 * Represents details about a process.
 *
 * @property processName The name of the process.
 * @property pid The process ID.
 * @property importance The importance of the process.
 * @property isDefaultProcess Whether the process is the default process.
 */
data class ProcessDetails(
    val processName: String,
    val pid: Int,
    val importance: Int,
    val isDefaultProcess: Boolean,
)
