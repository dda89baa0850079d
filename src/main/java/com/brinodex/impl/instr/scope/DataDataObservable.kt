/*
 * Delegate for a DataBitset property that accepts every assignment and, once the value is stored,
 * hands the property and the old and new DataBitset to the observer lambda.
 */
package com.brinodex.impl.instr.scope

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import scope.trigger.DataBitset

class DataDataObservable(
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
