/*
 * Stores a Long through ObservableProperty, accepting each write and afterwards passing the
 * property and the boxed old and new values to the observer.
 */
package com.brinodex.impl.instr.scope

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SamplePointObservable(
    initialValue: Long,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<Long>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: Long,
        newValue: Long
    ): Boolean {
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Long,
        newValue: Long
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
