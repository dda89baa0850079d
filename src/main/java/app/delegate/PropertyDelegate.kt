/*
 * Declares the getValue and setValue operators an implementation needs to back a property through
 * by.
 */
package app.delegate

import kotlin.reflect.KProperty

/**
 * 类属性代理
 * 与 [kotlin.properties.ReadWriteProperty]格式对齐
 */
interface PropertyDelegate<T, V> {
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
