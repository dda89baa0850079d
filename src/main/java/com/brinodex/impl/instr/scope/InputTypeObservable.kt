/*
 * Delegate holding a CanInputType; since beforeChange always returns true, each write is stored
 * and afterChange then calls the observer with the property and the old and new values.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.CanInputType
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class InputTypeObservable(
    initialValue: CanInputType,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<CanInputType>(initialValue) {
    override fun beforeChange(property: KProperty<*>, oldValue: CanInputType, newValue: CanInputType): Boolean {
        return true
    }

    override fun afterChange(property: KProperty<*>, oldValue: CanInputType, newValue: CanInputType) {
        observer(property, oldValue, newValue)
    }
}
