package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextNotifier {
    @Volatile
    private var context: Context? = null
    private val listeners: MutableSet<ContextListener> = CopyOnWriteArraySet()

    /**
     * A listener added after setContext gets the current context at once, before it joins the set.
     */
    fun addListener(listener: ContextListener) {
        context?.let {
            listener.onContextChanged(it)
        }
        listeners.add(listener)
    }

    fun setContext(context: Context) {
        this.context = context
        for (listener in listeners) {
            listener.onContextChanged(context)
        }
    }

    /**
     * Listeners are not notified of clearing; listeners added later get no initial call.
     */
    fun clearContext() {
        this.context = null
    }
}
