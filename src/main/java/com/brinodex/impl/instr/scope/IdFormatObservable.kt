/*
 * Observable delegate over an IDFormat value; every assignment is kept and then reported through
 * the observer as property, old value and new value, with no equality check that would skip
 * repeats.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.IDFormat
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class IdFormatObservable(
    initialValue: IDFormat,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<IDFormat>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: IDFormat,
        newValue: IDFormat
    ): Boolean {
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: IDFormat,
        newValue: IDFormat
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
