/*
 * A live view of a MapBuilder's values in which membership, removal, size, iteration and clear all
 * go to the map. Values cannot be added since they would have no key.
 */
package util.collections.views

import kotlin.collections.builders.MapBuilder

internal class ValueCollection<V>(private val backing: MapBuilder<*, V>) : AbstractMutableCollection<V>(), MutableCollection<V> {
    override fun add(element: V): Boolean = throw UnsupportedOperationException()
    
    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()
    
    override fun clear() = backing.clear()
    
    override operator fun contains(element: V): Boolean = backing.containsValue(element)
    
    /**
     * Removal is delegated to the map, so the entry holding the value is removed with it.
     */
    override fun remove(element: V): Boolean = backing.removeValue(element)
    
    override val size: Int get() = backing.size
    
    override fun isEmpty(): Boolean = backing.isEmpty()
    
    override fun iterator(): MutableIterator<V> = backing.valuesIterator()
    
    /**
     * Mutability is checked first, because the inherited loop may find no match and otherwise
     * never reach the map's own check.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }
    
    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
