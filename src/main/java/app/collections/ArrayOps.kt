/*
 * Helpers for generic arrays of nullable slots: allocate by capacity, make a resized copy, and
 * null one slot or a range of slots.
 */
package app.collections

@Suppress("UNCHECKED_CAST")
internal inline fun <E : Any> newArray(capacity: Int): Array<E?> {
    if (capacity < 0) throw IllegalArgumentException("capacity must be non-negative.")
    return arrayOfNulls<Any?>(capacity) as Array<E?>
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER", "UNCHECKED_CAST")
internal fun <T> Array<T>.copyArray(newSize: Int): Array<T?> =
    copyOf(newSize) as Array<T?>

internal fun <E : Any> Array<E?>.clearElement(index: Int) {
    this[index] = null
}

/**
 * toIndex is exclusive, so clearRange(2, 5) nulls slots 2, 3 and 4, and equal indices clear
 * nothing.
 */
internal fun <E : Any> Array<E?>.clearRange(fromIndex: Int, toIndex: Int) {
    (fromIndex until toIndex).forEach(this::clearElement)
}
