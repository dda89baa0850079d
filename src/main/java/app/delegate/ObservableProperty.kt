/*
 * Backs a property with a stored value and runs hooks around each write: beforeChange can veto it,
 * and afterChange sees the old and new values.
 */
package app.delegate

import kotlin.reflect.KProperty

/**
 * 可监听值改变的属性代理
 */
abstract class ObservableProperty<V>(private var value: V) : PropertyDelegate<Any?, V> {
    override operator fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return this.value
    }

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // A false result leaves the stored value untouched and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }

    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean {
        return true
    }

    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}
}
