/*
 * Backs a DataBitset property: writes are never rejected, and after each one the observer is
 * called with the property, previous value and new value, even if both are equal.
 */
package com.brinodex.impl.instr.scope

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import scope.trigger.DataBitset

class IdDataObservable(
    initialValue: DataBitset,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<DataBitset>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: DataBitset,
        newValue: DataBitset
    ): Boolean {
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: DataBitset,
        newValue: DataBitset
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
