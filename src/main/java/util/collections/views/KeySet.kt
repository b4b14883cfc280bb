/*
 * A live view of a MapBuilder's keys that delegates membership, removal, size, iteration and clear
 * to the map. Adding keys is unsupported because no value could go with them.
 */
package util.collections.views

import kotlin.collections.builders.MapBuilder

internal class KeySet<E>(private val backing: MapBuilder<E, *>) : AbstractMutableSet<E>(), MutableSet<E> {
    override fun add(element: E): Boolean = throw UnsupportedOperationException()
    
    override fun addAll(elements: Collection<E>): Boolean = throw UnsupportedOperationException()
    
    override fun clear() = backing.clear()
    
    override operator fun contains(element: E): Boolean =
        backing.containsKey(element)
    
    // removeKey yields the removed slot index, or a negative value when the key is absent
    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0
    
    override val size: Int get() = backing.size
    
    override fun isEmpty(): Boolean = backing.isEmpty()
    
    override fun iterator(): MutableIterator<E> = backing.keysIterator()
    
    /**
     * The map's mutability is checked up front, since the inherited bulk removal only touches the
     * map when an element matches, so a read-only map with no matches would otherwise not fail.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }
    
    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
