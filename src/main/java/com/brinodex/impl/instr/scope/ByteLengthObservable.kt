/*
 * Delegate for a CanByteLength property: each write is stored and then reported to the observer
 * with the property and both values, and the observer runs even when the new value equals the old.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.CanByteLength
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ByteLengthObservable(
    initialValue: CanByteLength,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<CanByteLength>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: CanByteLength,
        newValue: CanByteLength
    ): Boolean {
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: CanByteLength,
        newValue: CanByteLength
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
