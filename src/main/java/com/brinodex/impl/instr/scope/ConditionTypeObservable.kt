/*
 * ObservableProperty for CanconditionType values: beforeChange allows every write, then
 * afterChange forwards property, old value and new value to the observer supplied when the
 * delegate was built.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.CanconditionType
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ConditionTypeObservable(
    initialValue: CanconditionType,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<CanconditionType>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: CanconditionType,
        newValue: CanconditionType
    ): Boolean {
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: CanconditionType,
        newValue: CanconditionType
    ) {
        // Runs after the value is stored, including writes of an equal value.
        observer.invoke(property, oldValue, newValue)
    }

}
