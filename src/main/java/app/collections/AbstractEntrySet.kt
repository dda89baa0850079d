/*
 * Base for map entry sets that sends membership and removal checks to two abstract hooks, which a
 * subclass implements against its backing map.
 */
package app.collections

internal abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : kotlin.collections.AbstractMutableSet<E>() {
    
    abstract fun containsMapEntry(entry: Map.Entry<K, V>): Boolean

    abstract fun removeMapEntry(entry: Map.Entry<*, *>): Boolean

    fun containsEntry(element: E): Boolean = containsMapEntry(element)

    /**
     * Both contains and remove are final, so a subclass changes their behaviour only through
     * containsMapEntry and removeMapEntry.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    final override fun contains(element: E): Boolean{
        if (element !is Map.Entry<*, *>) return false
        return containsEntry(element)
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    final override fun remove(element: E): Boolean{
        if (element !is Map.Entry<*, *>) return false
        return removeMapEntry(element)
    }

}
