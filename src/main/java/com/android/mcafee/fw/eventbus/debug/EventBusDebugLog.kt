/*
 * Singleton logger that forwards each d, e and w call to a replaceable delegate, which is
 * DefaultDebug until reassigned.
 */
package com.android.mcafee.fw.eventbus.debug

import debug.DefaultDebug

object EventBusDebugLog : IDebug {
    /**
     * Assigning a new delegate redirects every later log call.
     */
    var delegate: IDebug = DefaultDebug();
    override fun d(tag: String, msg: String) {
        delegate.d(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        delegate.e(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        delegate.w(tag, msg)
    }
}
