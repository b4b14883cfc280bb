/*
 * Forwards each call to the matching android.util.Log level with PREFIX prepended to the message;
 * only e accepts a null message, which it logs as empty.
 */
package com.lanrinor.sdk.client

import android.util.Log

/**
 * TBLog (Alias for android.util.Log)
 */
object TBLog {

    private val PREFIX: String = ""

    fun d(tag: String, msg: String) {
        Log.d(tag, PREFIX + msg)
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, PREFIX + (msg ?: ""))
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, PREFIX + msg)
    }

    fun v(tag: String, msg: String) {
        Log.v(tag, PREFIX + msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, PREFIX + msg)
    }

}
