/*
 * A live view of a MapBuilder's entries in which lookups, size, iteration, clear and single
 * removals all go straight to the backing map. Adding is unsupported because an entry cannot be
 * inserted through this view.
 */
package util.collections.views

import kotlin.collections.builders.MapBuilder

internal class EntrySet<K, V>(private val backing: MapBuilder<K, V>) : BaseEntrySet<Map.Entry<K, V>, K, V>() {
    override fun containsEntryInternal(element: Map.Entry<K, V>): Boolean = backing.containsEntry(element)
    
    override fun clear() = backing.clear()
    
    /**
     * Checking many entries is handed to the map in one call instead of calling contains once per
     * element.
     */
    override fun containsAll(elements: Collection<Map.Entry<K, V>>): Boolean = backing.containsAllEntries(elements)
    
    override val size: Int
        get() = backing.size
    
    
    override fun isEmpty(): Boolean = backing.isEmpty()
    
    override fun iterator(): MutableIterator<Map.Entry<K, V>> = backing.entriesIterator()
    
    
    override fun add(element: Map.Entry<K, V>): Boolean = throw UnsupportedOperationException()
    
    override fun addAll(elements: Collection<Map.Entry<K, V>>): Boolean = throw UnsupportedOperationException()
    
    /**
     * Mutability is checked before the inherited iteration, so a read-only map rejects the call
     * even when no element would match and nothing would be removed.
     */
    override fun removeAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }
    
    /**
     * This lets BaseEntrySet.remove delete by key and value in the map instead of scanning the
     * set.
     */
    override fun removeEntry(element: Map.Entry<K, V>): Boolean {
        return backing.removeEntry(element)
    }
    
    override fun retainAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
