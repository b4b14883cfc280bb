/*
 * Stores the current Context and passes it to registered listeners, whether they are added before
 * or after setContext; clearContext drops the Context but keeps the listeners.
 */
package app.context

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import java.util.concurrent.CopyOnWriteArraySet

class ContextNotifier {
    @Volatile
    private var context: Context? = null
    private val listeners: MutableSet<OnContextAvailableListener> = CopyOnWriteArraySet()

    fun addListener(listener: OnContextAvailableListener) {
        context?.let {
            listener.onContextAvailable(it)
        }
        listeners.add(listener)
    }

    fun setContext(context: Context) {
        this.context = context
        for (listener in listeners) {
            listener.onContextAvailable(context)
        }
    }

    fun clearContext() {
        // Listeners stay registered, so the next setContext notifies them again.
        this.context = null
    }
}
