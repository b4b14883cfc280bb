package app.crypto

import android.content.Context

/**
 * The store of keys for data kept encrypted at rest. The policy client sets it up before its
 * first use; initialize is idempotent and keeps the application context.
 */
class CryptoStore private constructor(val context: Context, val logEnabled: Boolean, val useKeystore: Boolean) {

    companion object {
        @Volatile
        var instance: CryptoStore? = null
            private set

        @JvmStatic
        fun initialize(context: Context, logEnabled: Boolean, useKeystore: Boolean) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CryptoStore(context.applicationContext, logEnabled, useKeystore)
                    }
                }
            }
        }
    }
}
