/*
 * A base for entry-set views in which contains and remove are final and route to
 * containsEntryInternal and removeEntry, which subclasses supply or override.
 */
package util.collections.views

internal abstract class BaseEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    final override fun contains(element: E): Boolean {
        return element is Map.Entry<*, *> && containsEntry(element)
    }
    
    fun containsEntry(element: E): Boolean = containsEntryInternal(element)
    
    abstract fun containsEntryInternal(element: Map.Entry<K, V>): Boolean
    
    /**
     * By default this falls back to AbstractMutableSet's iterator-based remove; EntrySet replaces
     * it with a direct removal on the map.
     */
    open fun removeEntry(entry: Map.Entry<K, V>): Boolean {
        return super.remove(entry as E)
    }
    
    final override fun remove(element: E): Boolean {
        return element is Map.Entry<*, *> && removeEntry(element)
    }
}
